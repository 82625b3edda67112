/*
 * Hands the application context to xUtils once per process, before any activity or adapter runs.
 */
package com.telrino.shunlufaandroid;

import android.app.Application;

import org.xutils.x;

/**
 * 应用入口：初始化xUtils3，网络请求、图片加载和注解注入都依赖它。
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
