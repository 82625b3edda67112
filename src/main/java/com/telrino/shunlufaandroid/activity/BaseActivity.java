/*
 * Injection runs right after super.onCreate, so subclasses can use their injected views and click
 * handlers as soon as their own super.onCreate returns.
 */
package com.telrino.shunlufaandroid.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.xutils.x;

/**
 * 所有使用xUtils注解（@ContentView、@ViewInject、@Event）的Activity的基类。
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }
}
