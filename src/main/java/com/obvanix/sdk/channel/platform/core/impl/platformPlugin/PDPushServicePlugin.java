package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.content.Context;

public class PDPushServicePlugin { // SKELETON
    public static void onPushInit(Context context, int isdebug) { }
}
