package com.obvanix.utils.network;

import android.content.Context;

import com.obvanix.pd.common.DeviceInfo;

public class NetWorkUtils {

    /**
     * True while the active network is connected (wifi or mobile).
     */
    public static boolean isNetworkConnected(Context context) {
        return !"nonenet".equals(DeviceInfo.getNetworkType(context));
    }
}
