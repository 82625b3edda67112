/*
 * Spec with its name and value list; SpecNameAdapter treats a null list as having no values.
 */
package com.telrino.shunlufaandroid.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品的一个规格及其可选值。
 */
public class Spec implements Serializable {
    private String spec_name;
    private List<SpecValue> value;

    public String getSpec_name() {
        return spec_name;
    }

    public List<SpecValue> getValue() {
        return value;
    }
}
