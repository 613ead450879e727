/*
 * Schedules local notifications. init creates the channel on Android O and later. doAddLocalPush
 * parses the date and time and sets a wake-up alarm whose broadcast reaches PDPushAlarmReceiver.
 * cancelAllAlarmTimer cancels every alarm set so far. A counter in SharedPreferences gives each
 * alarm the next request code and lets cancelling find all of them; only cancelAllAlarmTimer
 * resets it.
 */
package com.obvanix.sdk.third.push.impl;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.obvanix.utils.LogUtils.PDLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Local notifications of the FCM push: the notification channel, and alarms whose receiver
 * (PDPushAlarmReceiver) shows the notification.
 */
public class PDPushWithFCM {
    static final String CHANNEL_ID = "pd_push";
    static final String EXTRA_ID = "pd_push_id";
    static final String EXTRA_TITLE = "pd_push_title";
    static final String EXTRA_CONTENT = "pd_push_content";
    // The alarms set so far (their request codes are 0..count-1), so that they can be cancelled.
    private static final String ALARM_SP = "pdsdk_push_alarms";
    private static final String ALARM_COUNT = "count";

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name is looked up by resource name at run time; if the app has no such
            // string the id is 0 and getString throws Resources.NotFoundException.
            int name = context.getResources().getIdentifier("pd_push_channel_name", "string", context.getPackageName());
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * An alarm at date (yyyy-MM-dd) hour:min, local time; throws ParseException for another form.
     */
    public static void doAddLocalPush(Context context, String title, String content, String date, String hour, String min)
            throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setLenient(false); // an impossible date or time (Feb 30, hour 25) is refused, not rolled over
        // The three strings are joined into one text that must match the pattern, so hour and min
        // must be numeric; the time is read in the default time zone.
        long at = format.parse(date + " " + hour + ":" + min).getTime();
        SharedPreferences sp = context.getSharedPreferences(ALARM_SP, Context.MODE_PRIVATE);
        // The counter becomes the alarm's request code. PendingIntents that differ only in extras
        // count as the same one, so a distinct code keeps a new alarm from replacing an earlier
        // one.
        int id = sp.getInt(ALARM_COUNT, 0);
        Intent intent = new Intent(context, PDPushAlarmReceiver.class)
                .putExtra(EXTRA_ID, id).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_CONTENT, content);
        // If a PendingIntent with this code still exists, FLAG_UPDATE_CURRENT replaces its extras
        // with these.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at, pi);
        // The count is raised only after the alarm is set, so a ParseException above leaves it
        // unchanged.
        sp.edit().putInt(ALARM_COUNT, id + 1).apply();
        PDLog.d("local push " + id + " at " + date + " " + hour + ":" + min);
    }

    public static void cancelAllAlarmTimer(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ALARM_SP, Context.MODE_PRIVATE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Walks the codes from count-1 down to 0; an Intent with no extras still matches, because
        // extras are ignored when PendingIntents are matched.
        for (int id = sp.getInt(ALARM_COUNT, 0) - 1; id >= 0; id--) {
            PendingIntent pi = PendingIntent.getBroadcast(context, id, new Intent(context, PDPushAlarmReceiver.class),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pi != null) {
                am.cancel(pi);
                pi.cancel();
            }
        }
        // Removing the count makes the next alarm start again at code 0.
        sp.edit().remove(ALARM_COUNT).apply();
    }
}
