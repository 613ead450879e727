package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.content.Context;

import com.obvanix.sdk.third.push.impl.PushAccessImpl;

/**
 * The push module's start at app start: FCM push through PushAccessImpl.
 */
public class PDPushServicePlugin {
    public static void onPushInit(Context context, int isdebug) {
        PushAccessImpl.PDPushInit(context, isdebug);
    }
}
