package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.content.Context;

public class PDCrashServicePlugin { // SKELETON
    public static void init(Context context, boolean debug) { }
}
