/*
 * Declares one callback for a click on a widget inside a list row.
 */
package com.telrino.shunlufaandroid.utils;

import android.view.View;

/**
 * 列表项中控件的点击回调，which为被点控件的id。
 */
public interface ListItemClickHelp {

    void onClick(View item, View widget, int position, int which);
}
