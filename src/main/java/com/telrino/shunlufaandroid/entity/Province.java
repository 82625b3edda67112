/*
 * Top node of the region tree with id, name and city list; the list is null unless filled during
 * parsing.
 */
package com.telrino.shunlufaandroid.entity;

import java.util.List;

/**
 * 行政区域树的第一级（省），city为下级。
 */
public class Province {
    private String id;
    private String name;
    private List<City> city;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<City> getCity() {
        return city;
    }
}
