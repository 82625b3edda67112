/*
 * Serializable address record, so it can be passed through a Bundle or Intent extra. It holds an
 * id, contact name, phone, city name, street address and a state flag. All fields except the id
 * have setters.
 */
package com.telrino.shunlufaandroid.entity;

import java.io.Serializable;

/**
 * 收货地址，state为"1"时是默认地址。
 */
public class Address implements Serializable {
    /**
     * No setter, so the id is only set when the object is deserialized or filled by reflection.
     */
    private String address_id;
    private String name;
    private String phone;
    private String city_name;
    private String address;
    /**
     * Stored as a string, so the state flag is compared with equals rather than ==.
     */
    private String state;

    public String getAddress_id() {
        return address_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
