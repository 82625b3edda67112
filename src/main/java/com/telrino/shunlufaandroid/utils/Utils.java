/*
 * Static helpers for short toasts, debug logs, and turning a seconds timestamp into date text.
 */
package com.telrino.shunlufaandroid.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 吐司、日志和时间格式化。
 */
public class Utils {

    /**
     * 服务器返回的msg可能为空，此时显示空吐司。
     */
    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * 把服务器的时间（Unix时间戳，单位秒）转成"yyyy-MM-dd HH:mm"。结果不能含逗号，ByCarActivity用逗号拼接字段。
     */
    public static String dateTurn(String time) {
        // Seconds are multiplied by 1000 because Date takes milliseconds, so "60" becomes 60000.
        // Null or non-numeric text throws NumberFormatException, and the device's default time
        // zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time) * 1000));
    }
}
