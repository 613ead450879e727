package com.obvanix.utils.LogUtils;

import android.util.Log;

/**
 * The PD SDK's logger over android.util.Log; every message is written under one tag.
 */
public class PDLog {
    private static final String TAG = "PDSDK";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(TAG, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
