/*
 * Leaf of the region tree; unlike the other levels it has setters, so it can be built by hand as
 * well as parsed.
 */
package com.telrino.shunlufaandroid.entity;

import java.io.Serializable;

/**
 * 行政区域树的第五级（村），OrderDB.loadCity也用它返回任意一级的区域。
 */
public class Village implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
