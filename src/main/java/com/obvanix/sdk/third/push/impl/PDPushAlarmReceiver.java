/*
 * Turns a fired alarm into a notification. It takes the title, text and id from the extras that
 * PDPushWithFCM.doAddLocalPush set. Tapping the notification opens the app's launch activity and
 * dismisses it.
 */
package com.obvanix.sdk.third.push.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows a local notification when its alarm (PDPushWithFCM.doAddLocalPush) goes off; a tap opens
 * the game.
 */
public class PDPushAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // From Android O a notification needs a channel; PDPushWithFCM.init creates this one.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, PDPushWithFCM.CHANNEL_ID) : new Notification.Builder(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(intent.getStringExtra(PDPushWithFCM.EXTRA_TITLE))
                .setContentText(intent.getStringExtra(PDPushWithFCM.EXTRA_CONTENT))
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(intent.getIntExtra(PDPushWithFCM.EXTRA_ID, 0), builder.build());
    }
}
