/*
 * Generic reply envelope; T is fixed at parse time through a TypeToken, as DeliveryOrderFragment
 * does, because erasure hides it otherwise.
 */
package com.telrino.shunlufaandroid.entity;

import java.io.Serializable;

/**
 * 所有接口返回的外层Json：code为0表示成功，msg为提示，result为数据。
 */
public class ResponseObject<T> implements Serializable {
    private int code;
    private String msg;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
