/*
 * Sets up Firebase Cloud Messaging from values in the common properties and exposes push hooks for
 * the game lifecycle. PDPushInit builds FirebaseOptions, initialises the default FirebaseApp and
 * then PDPushWithFCM, and does so only once per process because of a static flag.
 * PDPushGameStarted fetches the FCM token and logs it. Adding and clearing local notifications is
 * delegated to PDPushWithFCM.
 */
package com.obvanix.sdk.third.push.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

public class PushAccessImpl {
    /**
     * Set only after every init step has returned. If one of them throws, the flag stays false and
     * a later call starts again from the beginning.
     */
    private static boolean isPsuhInited = false;

    public static void PDPushInit(Context context, int isdebug) {
        if (isPsuhInited) {
            PDLog.d("fcm 推送已经初始化,不用再初始化了");
            return;
        }

        // Each option comes from a named key in the common properties. No value is checked before
        // build.
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        builder.setApiKey(PropertiesUtil.getCommPro(context, "current_key"));
        builder.setApplicationId(PropertiesUtil.getCommPro(context, "mobilesdk_app_id"));
        builder.setDatabaseUrl(PropertiesUtil.getCommPro(context, "firebase_url"));
        builder.setGcmSenderId(PropertiesUtil.getCommPro(context, "project_number"));
        builder.setStorageBucket(PropertiesUtil.getCommPro(context, "storage_bucket"));
        builder.setProjectId(PropertiesUtil.getCommPro(context, "project_id"));
        FirebaseOptions options = builder.build();
        // Creates the default FirebaseApp; FirebaseInstanceId.getInstance in PDPushGetPushToken
        // uses that default app.
        FirebaseApp.initializeApp(context, options);
        PDPushWithFCM.init(context);
        isPsuhInited = true;
    }

    public static void PDPushGameStarted(Activity activity, ChannelGameInfo gameInfo) {
        PDLog.d("PDPushGameStarted 获取推送token start");
        // The returned token is not kept here, so this call only logs it.
        PDPushGetPushToken(activity);
        PDLog.d("PDPushGameStarted 获取推送token end");

    }

    public static void PDPushAddLocalNotification(Activity activity, Bundle b) {
        // The Bundle keys Title, Content, Date, Hour and Min are read as strings. Any exception,
        // including one from a null bundle, is logged.
        try {
            PDPushWithFCM.doAddLocalPush(activity, b.getString("Title"),
                    b.getString("Content"), b.getString("Date"),
                    b.getString("Hour"), b.getString("Min"));

        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    public static void PDPushClearLocalNotifications(Activity activity) {
        PDPushWithFCM.cancelAllAlarmTimer(activity);
    }

    public static void PDPushActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void PDPushResume(Activity activity) {

    }

    public static void PDPushPause(Activity activity) {

    }

    public static void PDPushStop(Activity activity) {

    }

    public static void PDPushDestroy(Activity activity) {

    }

    public static void PDPushRestart(Activity activity) {

    }

    public static String PDPushGetPushToken(Activity activity) {
        String token = "";
        try {
            // getToken can return null before a token has been generated; in that case, or on an
            // exception, the method returns "".
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            PDLog.e("FCM PUSH token get error");
        }
        // TextUtils.isEmpty treats both null and "" as empty, so a null token is never returned.
        if (TextUtils.isEmpty(token)) {
            PDLog.e("FCM PUSH token is null");

            return "";
        } else {
            PDLog.i("FCM TOKEN :" + token);
        }
        return token;
    }

    public static void PDPushLogin(Activity activity, boolean needBindCaccount) {
    }

    public static void PDPushLogout(Activity activity) {
    }

    public static void PDPushExit(Activity activity) {
    }

}
