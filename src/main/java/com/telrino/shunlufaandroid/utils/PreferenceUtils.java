/*
 * Thin static wrappers over the default SharedPreferences; each call looks the shared instance up
 * again and reads or writes one value by key.
 */
package com.telrino.shunlufaandroid.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 读写默认SharedPreferences中的字符串和整数。
 */
public class PreferenceUtils {

    public static String getStringPreference(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void putStringPreference(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static int getIntPreference(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void putIntPreference(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
