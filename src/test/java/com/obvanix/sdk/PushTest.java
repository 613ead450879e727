/*
 * Tests local notifications and the push token through ZILONG calls made from Lua. startGame
 * launches the game, starts Lua and keeps the shadow AlarmManager so scheduled alarms can be
 * inspected. zilong builds the Lua call: zilong(CAST, "X", "") runs "return
 * ejoysdk.invoke('UNISDK_CAST', '{"channel":"ZILONG","type":"X"}')" and returns its result. Alarms
 * are fired by hand and the resulting notification is read from the shadow NotificationManager.
 */
package com.obvanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.torbenix.ejoysdk.GameTestSupport;
import com.torbenix.ejoysdk.MainActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Both constants open a Lua call, which zilong closes with the JSON argument and "')".
     */
    private static final String CAST = "invoke('UNISDK_CAST'";
    private static final String SYNC = "sync_call('UNISDK_SYNC_CALL'";
    private ShadowAlarmManager alarms;

    @Before
    public void startGame() {
        MainActivity activity = GameTestSupport.launch().get();
        GameTestSupport.startLua(activity);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** A ZiLong call from the Lua side, as the game makes it: CAST or SYNC, the type, more JSON fields. */
    private static String zilong(String call, String type, String fields) {
        String r = GameTestSupport.lua("return ejoysdk." + call + ", '{\"channel\":\"ZILONG\",\"type\":\""
                + type + "\"" + fields + "}')");
        // Idling runs work posted to the main looper, so alarms are in place before the caller
        // checks them.
        ShadowLooper.idleMainLooper();
        return r;
    }

    private static void addNotification(String title, String date) {
        // Every notification is set for 20:30 on the given yyyy-MM-dd date.
        zilong(CAST, "CAST_ADD_LOCAL_NOTIFICATION", ",\"title\":\"" + title
                + "\",\"content\":\"Come back\",\"date\":\"" + date + "\",\"hour\":\"20\",\"min\":\"30\"");
    }

    @Test
    public void localNotificationShowsWhenItsAlarmGoesOff() {
        addNotification("Energy full", "2030-05-06");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.set(2030, Calendar.MAY, 6, 20, 30, 0);
        // The times are compared in whole seconds because Calendar.set leaves the current
        // milliseconds in place.
        assertEquals(at.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        // Firing the alarm and idling delivers the broadcast that posts the notification.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void clearCancelsEveryAlarm() {
        addNotification("one", "2030-05-06");
        addNotification("two", "2030-05-07");
        assertEquals(2, alarms.getScheduledAlarms().size());
        zilong(CAST, "CAST_CLEAR_LOCAL_NOTIFICATION", "");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void badDateSetsNoAlarm() {
        // Both a wrong date format and a date that does not exist (30 February) are refused
        // without scheduling an alarm.
        addNotification("never", "6.5.2030");
        addNotification("never", "2031-02-30");
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void tokenComesFromTheFirebaseOptions() {
        String reply = zilong(SYNC, "SYNC_GET_PUSH_TOKEN", "");
        // The reply is a JSON object with code 200 whose body is a 43-character token made of
        // letters, digits, underscore and hyphen.
        assertTrue(reply, reply.matches("\\{\"code\":200,\"body\":\"[A-Za-z0-9_-]{43}\"\\}"));
    }
}
