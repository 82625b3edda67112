/*
 * Entry for a pickerview column; getPickerViewText supplies the label the picker draws, and id is
 * stored but has no getter.
 */
package com.telrino.shunlufaandroid.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 选择器第一列的一项（如"今天"），显示文字为name。
 */
public class ProvinceBean implements IPickerViewData {
    private int id;
    private String name;

    public ProvinceBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getPickerViewText() {
        return name;
    }
}
