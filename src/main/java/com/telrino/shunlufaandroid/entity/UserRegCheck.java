/*
 * Same shape as ResponseObject minus result, for replies that carry only a status.
 */
package com.telrino.shunlufaandroid.entity;

/**
 * 注册、找回密码接口直接返回的{code, msg}，code为0表示成功。
 */
public class UserRegCheck {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
