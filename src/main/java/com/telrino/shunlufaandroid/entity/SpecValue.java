/*
 * Serializable holder for a single spec_value string, with a plain getter and setter.
 */
package com.telrino.shunlufaandroid.entity;

import java.io.Serializable;

public class SpecValue implements Serializable{

    private String spec_value;

    public String getSpec_value() {

        return spec_value;

    }

    public void setSpec_value(String spec_value) {

        this.spec_value = spec_value;

    }

}
