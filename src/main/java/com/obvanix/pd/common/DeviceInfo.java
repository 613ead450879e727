/*
 * Static helpers that read the active network kind, the device model and the Android release
 * string from system services and Build fields. Each call reads current state and keeps nothing
 * between calls.
 */
package com.obvanix.pd.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 获取手机设备相关信息
 */

public class DeviceInfo {


    /**
     * 获取设备的网络类型
     *
     * @param context Context
     */
    public static String getNetworkType(Context context) {
        // Returned unchanged when there is no connectivity service, no active network, or the
        // active network is not connected.
        String networkType = "nonenet";
        //连接管理器
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // Every connected type other than TYPE_WIFI, not just cellular, is reported as
                // "mobile".
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "wifi";
                } else {
                    networkType = "mobile";
                }
            }
        }
        return networkType;
    }

    /**
     * 获取设备型号信息
     */
    public static String getModel() {
        // A null model is reported as the literal "NAN".
        return Build.MODEL == null ? "NAN" : Build.MODEL;
    }

    /**
     * 获取Android版本
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
