package com.obvanix.pd.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows short toasts from any thread by posting them to the main looper.
 */
public class ToastUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, String message) {
        mainHandler.post(new ToastUtil$1(context, message));
    }

    public static void show(Context context, int resId) {
        mainHandler.post(new ToastUtil$2(context, resId));
    }
}
