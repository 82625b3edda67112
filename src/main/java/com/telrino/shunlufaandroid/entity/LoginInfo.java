/*
 * Holds three text fields about a logged-in user. is_sender and is_driver are Strings, not
 * booleans, so checks on them must compare text, and all three stay null until set.
 */
package com.telrino.shunlufaandroid.entity;

public class LoginInfo {

    private String normal_id;

    private String is_sender;

    private String is_driver;

    public String getNormal_id() {

        return normal_id;

    }

    public void setNormal_id(String normal_id) {

        this.normal_id = normal_id;

    }

    public String getIs_sender() {

        return is_sender;

    }

    public void setIs_sender(String is_sender) {

        this.is_sender = is_sender;

    }

    public String getIs_driver() {

        return is_driver;

    }

    public void setIs_driver(String is_driver) {

        this.is_driver = is_driver;

    }

}
