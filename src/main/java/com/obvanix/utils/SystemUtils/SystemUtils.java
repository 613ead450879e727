package com.obvanix.utils.SystemUtils;

import android.content.Context;
import android.provider.Settings;

public class SystemUtils {

    /**
     * The device's ANDROID_ID, or "" when the device has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
