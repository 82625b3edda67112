/*
 * Builds one full-screen text page per guide string in code, each on its own color, and pages them
 * with GuideAdapter. A page listener shows the enter button only on the last page. The button
 * opens MainActivity and closes the guide.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新版本首次启动的引导页：几页介绍，最后一页的“立即体验”进入主界面。
 */
@ContentView(R.layout.activity_what_new)
public class WhatNewActivity extends BaseActivity {

    /**
     * GUIDES and COLORS are read by the same index, so COLORS needs at least as many entries as
     * GUIDES.
     */
    private static final String[] GUIDES = {"寄快递，顺路送达", "拼车出行，省钱省心", "逛商城，送货上门"};
    private static final int[] COLORS = {0xFFFB8C00, 0xFF1E88E5, 0xFF43A047};

    @ViewInject(R.id.activity_what_new_vp)
    private ViewPager activity_what_new_vp;
    @ViewInject(R.id.activity_what_new_enter_tv)
    private TextView activity_what_new_enter_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < GUIDES.length; i++) {
            TextView page = new TextView(this);
            page.setText(GUIDES[i]);
            page.setTextSize(24);
            page.setTextColor(Color.WHITE);
            page.setGravity(Gravity.CENTER);
            page.setBackgroundColor(COLORS[i]);
            views.add(page);
        }
        activity_what_new_vp.setAdapter(new GuideAdapter(views));
        activity_what_new_vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The button hides again when the user swipes back from the last page. Before any
                // page change, its visibility comes from the layout.
                activity_what_new_enter_tv.setVisibility(position == GUIDES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Event(R.id.activity_what_new_enter_tv)
    private void btnClick(View view) {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps the guide out of the back stack, so pressing back from the main screen
        // does not return here.
        finish();
    }
}
