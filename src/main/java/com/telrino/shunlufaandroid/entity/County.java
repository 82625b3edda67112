/*
 * County node with id, name and town list; it is Serializable, and so is Town, so the whole
 * subtree can be serialized.
 */
package com.telrino.shunlufaandroid.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 行政区域树的第三级（县），town为下级；BecomeCourierActivity把它放进Bundle传递。
 */
public class County implements Serializable {
    private String id;
    private String name;
    private List<Town> town;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Town> getTown() {
        return town;
    }
}
