/*
 * Read-only user profile with avatar, name, phone, balance, score and two status codes. Every
 * field is a string, so the balance and score must be parsed before any numeric use, and the codes
 * compared with equals.
 */
package com.telrino.shunlufaandroid.entity;

/**
 * 用户信息，is_sender和is_driver为审核状态码（字符串）。
 */
public class UserInfo {
    private String header;
    private String username;
    private String phone;
    private String usermoney;
    private String score;
    private String is_sender;
    private String is_driver;

    public String getHeader() {
        return header;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getUsermoney() {
        return usermoney;
    }

    public String getScore() {
        return score;
    }

    public String getIs_sender() {
        return is_sender;
    }

    public String getIs_driver() {
        return is_driver;
    }
}
