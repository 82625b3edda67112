/*
 * Read-only version record; both numeric fields are strings and must be parsed before comparing,
 * since as text "10" sorts before "9".
 */
package com.telrino.shunlufaandroid.entity;

/**
 * 安卓版本信息，version_code和last_version为数字字符串。
 */
public class Version {
    private String version_code;
    private String last_version;
    private String describe;
    private String app_url;

    public String getVersion_code() {
        return version_code;
    }

    public String getLast_version() {
        return last_version;
    }

    public String getDescribe() {
        return describe;
    }

    public String getApp_url() {
        return app_url;
    }
}
