/*
 * Wraps a list of Province roots; getPro's result has the element type that OrderDB.saveProvince
 * takes.
 */
package com.telrino.shunlufaandroid.entity;

import java.util.List;

public class Location {
    private List<Province> pro;

    public List<Province> getPro() {
        return pro;
    }

    public void setPro(List<Province> pro) {
        this.pro = pro;
    }
}
