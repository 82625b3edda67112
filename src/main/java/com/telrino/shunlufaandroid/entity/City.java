/*
 * City node of the region tree with id, name and county list; the list stays null unless filled
 * during parsing.
 */
package com.telrino.shunlufaandroid.entity;

import java.util.List;

/**
 * 行政区域树的第二级（市），county为下级。
 */
public class City {
    private String id;
    private String name;
    private List<County> county;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<County> getCounty() {
        return county;
    }
}
