/*
 * Static reads of the device's Android ID and of the active network's type, both through platform
 * services.
 */
package com.telrino.shunlufaandroid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 设备标识和网络类型，WelcomeActivity上报设备信息时使用。
 */
public class DeviceUtil {

    public static String getDeviceId(Context context) {
        // ANDROID_ID comes from Settings.Secure as a hex string and can differ between apps signed
        // with different keys.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 返回ConnectivityManager的网络类型（如TYPE_WIFI、TYPE_MOBILE），无网络时返回-1。
     */
    public static int GetNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
