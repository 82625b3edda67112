/*
 * usermoney is a String while total is a boxed Float, so total is null until set. Unboxing that
 * null into a float throws NullPointerException.
 */
package com.telrino.shunlufaandroid.entity;

/**
 * 查询提现返回的Json之inner-Json所对应的实例
 */

public class Withdraw {

    private String usermoney;

    private Float total;

    public String getUsermoney() {

        return usermoney;

    }

    public void setUsermoney(String usermoney) {

        this.usermoney = usermoney;

    }

    public Float getTotal() {

        return total;

    }

    public void setTotal(Float total) {

        this.total =total;

    }

}
