/*
 * Declares one callback for a widget click inside a nested list, carrying both positions.
 */
package com.telrino.shunlufaandroid.utils;

import android.view.View;

/**
 * 嵌套列表的点击回调：position为外层行，secPosi为内层项，which为控件id。
 */
public interface NestListItemClick {

    void onClick(View item, View widget, int position, int secPosi, int which);
}
