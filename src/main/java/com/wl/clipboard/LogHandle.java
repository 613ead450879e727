package com.wl.clipboard;

import android.util.Log;

/**
 * The clipboard plugin's logger.
 */
public class LogHandle {
    public static void e(String msg) {
        Log.e("ClipboardTool", msg);
    }
}
