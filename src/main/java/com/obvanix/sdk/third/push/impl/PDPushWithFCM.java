package com.obvanix.sdk.third.push.impl;

import android.content.Context;

public class PDPushWithFCM { // SKELETON
    public static void init(Context context) { }
    public static void doAddLocalPush(Context context, String title, String content, String date, String hour, String min) { }
    public static void cancelAllAlarmTimer(Context context) { }
}
