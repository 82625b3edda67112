/*
 * Single-field read-only holder; callers split areaname on commas themselves.
 */
package com.telrino.shunlufaandroid.entity;

/**
 * 快递员信息，areaname为以逗号分隔的配送区域。
 */
public class SenderInfo {
    private String areaname;

    public String getAreaname() {
        return areaname;
    }
}
