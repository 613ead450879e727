/*
 * Tests PDCrashServicePlugin.init as the default uncaught-exception handler. crash() throws from a
 * thread named game-worker, waits for it to end and collects the ERROR lines logged under PDSDK,
 * with any throwable appended after " | ". keep and restore save and put back the process-wide
 * default handler around each test, so the handler installed here does not leak into later tests.
 */
package com.obvanix.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.util.Log;

import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCrashServicePlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final RuntimeException boom = new IllegalStateException("boom");
    private Thread.UncaughtExceptionHandler installed;

    @Before
    public void keep() {
        installed = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(installed);
    }

    /** Crashes a thread and lists the PD error log lines ("message" or "message | throwable"). */
    private List<String> crash() throws InterruptedException {
        Thread t = new Thread(() -> { throw boom; }, "game-worker");
        t.start();
        // join makes sure the handler has run before the log is read.
        t.join();
        return ShadowLog.getLogsForTag("PDSDK").stream().filter(l -> l.type == Log.ERROR)
                .map(l -> l.throwable == null ? l.msg : l.msg + " | " + l.throwable).collect(Collectors.toList());
    }

    @Test
    public void crashIsLoggedThenHandedToThePreviousHandler() throws Exception {
        List<Throwable> seen = new ArrayList<>();
        // This handler is the one in place when init runs. The test expects the exception to reach
        // it after the crash has been logged.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen.add(e));
        PDCrashServicePlugin.init(RuntimeEnvironment.getApplication(), true);

        // In debug mode three lines are logged: the thread and exception, the device model and
        // Android release, and the exception again with its throwable attached.
        assertEquals(List.of("crash in thread game-worker: " + boom,
                "crash on " + Build.MODEL + ", Android " + Build.VERSION.RELEASE,
                boom + " | " + boom), crash());
        assertEquals(List.of(boom), seen);
    }

    @Test
    public void outsideDebugOneLineAndNoPreviousHandler() throws Exception {
        // With no previous handler and debug off, only the first line is logged.
        Thread.setDefaultUncaughtExceptionHandler(null);
        PDCrashServicePlugin.init(RuntimeEnvironment.getApplication(), false);
        assertEquals(List.of("crash in thread game-worker: " + boom), crash());
    }
}
