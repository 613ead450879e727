/*
 * Tests failure paths of AccountApi and UserRequest against a local PdServer. setUp launches the
 * game and sets a fixed ANDROID_ID, which one test then clears. call() sends a request through a
 * recording callback and idles until a status arrives. status() keeps only that status. The
 * server's request log shows whether anything was sent.
 */
package com.obvanix.pd.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.torbenix.ejoysdk.GameTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import pdserver.PdServer;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {
    private PdServer server;
    private Activity ctx;

    @SuppressWarnings("rawtypes")
    static class Res implements RequestCallback {
        Integer status;
        String msg;
        Object data;
        public void onStart() { }
        public void onSuccess(int s, Object d) { status = s; data = d; }
        /**
         * Unlike the user-center callback, this one keeps the failure message separate from the
         * raw response.
         */
        public void onFailed(int s, String m, Object r) { status = s; msg = m; data = r; }
    }

    @Before
    public void setUp() throws Exception {
        server = PdServer.start();
        ctx = GameTestSupport.launch().get();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Res call(Consumer<Res> send) {
        Res r = new Res();
        send.accept(r);
        // The wait is asserted, so a request that never calls back fails the test instead of
        // leaving status null.
        assertTrue(GameTestSupport.idleUntil(() -> r.status != null));
        return r;
    }

    private int status(Consumer<Res> send) {
        return call(send).status;
    }

    @Test
    public void unreadableReplyFailsWithMinusTwo() {
        // The login endpoint answers with HTML instead of JSON, and the API reports an unreadable
        // reply as -2.
        server.handle("user/login", f -> "<html>busy</html>");
        Res r = call(c -> AccountApi.login(ctx, "player1", "secret1", c));
        assertEquals(-2, (int) r.status);
    }

    @Test
    public void retrieveCodeRefusedBeforeSending() {
        // A malformed account name is refused with status 404 before anything is sent.
        assertEquals(404, status(r -> UserRequest.requestRetrieveCode(ctx, "a!", r)));
        // An empty ANDROID_ID leaves no device id, so the next request is also refused locally.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(404, status(r -> UserRequest.requestRetrieveCode(ctx, "player5", r)));
        // The toast is posted to the main looper, so the looper is idled before the toast text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not read the device information.", ShadowToast.getTextOfLatestToast());
        // No retrievecode request reached the server in either case.
        assertTrue(server.requests.stream().noneMatch(q -> q.startsWith("user/retrievecode")));
    }
}
