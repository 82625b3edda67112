/*
 * Town node with id, name and village list; it is Serializable along with Village, so it can
 * travel in a Bundle.
 */
package com.telrino.shunlufaandroid.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 行政区域树的第四级（镇），village为下级。
 */
public class Town implements Serializable {
    private String id;
    private String name;
    private List<Village> village;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Village> getVillage() {
        return village;
    }
}
