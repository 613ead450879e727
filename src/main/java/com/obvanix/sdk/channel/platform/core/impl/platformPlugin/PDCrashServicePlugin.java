package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.content.Context;

import com.obvanix.pd.common.DeviceInfo;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * The crash module: an uncaught-exception handler that logs the crash (in debug mode also the
 * device and the stack trace) and hands it on to the handler installed before it.
 */
public class PDCrashServicePlugin implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;
    private final boolean debug;

    private PDCrashServicePlugin(Thread.UncaughtExceptionHandler previous, boolean debug) {
        this.previous = previous;
        this.debug = debug;
    }

    public static void init(Context context, boolean debug) {
        Thread.setDefaultUncaughtExceptionHandler(
                new PDCrashServicePlugin(Thread.getDefaultUncaughtExceptionHandler(), debug));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        PDLog.e("crash in thread " + thread.getName() + ": " + e);
        if (debug) {
            PDLog.e("crash on " + DeviceInfo.getModel() + ", Android " + DeviceInfo.getOsVersion());
            PDLog.e(e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
