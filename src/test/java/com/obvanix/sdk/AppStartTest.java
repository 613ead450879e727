package com.obvanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;

import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCrashServicePlugin;
import com.obvanix.sdk.channel.platform.ui.application.PDBaseApplication;
import com.obvanix.sdk.third.push.impl.PushAccessImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** One test only: each test class runs in its own JVM, so this app start is the process's first. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartInitialisesPushOnceAndInstallsTheCrashHandler() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PDBaseApplication);
        assertEquals("Game notifications",
                app.getSystemService(NotificationManager.class).getNotificationChannel("pd_push").getName());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof PDCrashServicePlugin);

        // A second FirebaseApp.initializeApp would throw: the second init only logs.
        PushAccessImpl.PDPushInit(app, 1);
        assertTrue(ShadowLog.getLogsForTag("PDSDK").stream().anyMatch(l -> l.msg.contains("推送已经初始化")));
    }
}
