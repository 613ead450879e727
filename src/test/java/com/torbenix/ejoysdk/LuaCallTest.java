/*
 * Drives the SDK's Lua bridge through the loader's three entry points, sync_call, invoke and
 * async_call, and checks the answers. Each entry point takes a type name and a JSON string. Sync
 * calls hand their JSON straight back to Lua. Invoke and async answers arrive later as entries in
 * ejoysdk_callbacks, so the tests poll for them with answered while the main looper runs. Most
 * tests start by launching MainActivity and binding a fresh Lua state. The first test instead
 * checks that callbacks raised before InitLua, or after ClearLua, are held until InitLua binds a
 * state.
 */
package com.torbenix.ejoysdk;

import static com.torbenix.ejoysdk.GameTestSupport.callbacks;
import static com.torbenix.ejoysdk.GameTestSupport.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torbenix.ejoysdk.gpb.util.IabHelper;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** LuaCall's types driven from the Lua side, and the callback queue around InitLua. */
@RunWith(RobolectricTestRunner.class)
public class LuaCallTest {

    /**
     * Launches the activity and binds a new Lua state to it, returning the activity so tests can
     * inspect the intents it started and its views.
     */
    static MainActivity start() {
        MainActivity a = GameTestSupport.launch().get();
        GameTestSupport.startLua(a);
        return a;
    }

    /**
     * Wraps the JSON in a Lua long-bracket string so its double quotes need no escaping; single
     * quotes become double quotes first, so {'a':1} turns into [[{"a":1}]].
     */
    static String j(String json) {
        return "[[" + json.replace('\'', '"') + "]]";
    }

    /**
     * Returns the Lua result as text; a call that yields no answer comes back as "nil".
     */
    static String sync(String type, String json) {
        return lua("return ejoysdk.sync_call('" + type + "', " + j(json) + ")");
    }

    /**
     * Passes no callback id; whatever the call raises shows up in ejoysdk_callbacks under its own
     * method name.
     */
    static void invoke(String type, String json) {
        lua("ejoysdk.invoke('" + type + "', " + j(json) + ")");
    }

    /**
     * The cbid given here comes back as the second field of the ASYNC_CALL callback line, which is
     * how tests tell apart answers to different calls.
     */
    static void async(String type, int cbid, String json) {
        lua("ejoysdk.async_call('" + type + "', " + cbid + ", " + j(json) + ")");
    }

    /**
     * Quotes are converted as in j. The match is a substring test, so an expected line may be a
     * prefix of the JSON or span several callbacks joined by newlines, in order.
     */
    static boolean answered(String line) {
        return GameTestSupport.idleUntil(() -> callbacks().contains(line.replace('\'', '"')));
    }

    @Test
    public void callbacksRaisedBeforeInitLuaAreQueuedForIt() {
        // With no active network the start path raises a ZiLong init failure, so a callback exists
        // before any Lua state is bound.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The VIEW intent carries a game:open link, which is read back later through
        // LuaCall.tick().
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game:open"))).setup();
        MainActivity a = c.get();
        // Stopping and a back press both raise app events while nothing is bound; the empty result
        // of the plain doString shows no Lua runs yet.
        c.pause().stop();
        EjoySDK.getInstance().onBackPress(null);
        assertEquals("", lua("return 1"));

        // Binding the state delivers the queued init failure. The link is read through
        // LuaCall.tick, and EjoySDK.tick(false) is run before app events 1 and 2 are expected.
        long state = GameTestSupport.startLua(a);
        assertTrue(answered("UNISDK 0 ZiLong Init Failed"));
        assertTrue(LuaCall.tick().msg.contains("game:open"));
        EjoySDK.getInstance().tick(false);
        assertTrue(answered("APP_EVENT 1 {}\nAPP_EVENT 2 {}"));

        // After ClearLua callbacks queue again (doString is inert) until InitLua.
        lua("ejoysdk_callbacks = {}");
        // Unbinding Lua here means the back press below must be held rather than delivered.
        a.ClearLua();
        EjoySDK.getInstance().onBackPress(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", lua("return 1"));
        // The two-argument doString reaches the state directly, which shows that the back press
        // event has not entered the table yet.
        EjoySDK.getInstance().doString(state, "return #ejoysdk_callbacks");
        assertEquals("0", EjoySDK.getInstance().getLastResult());
        // Rebinding the same state delivers the held back press as APP_EVENT 2.
        a.InitLua(state);
        assertTrue(answered("APP_EVENT 2 {}"));
    }

    @Test
    public void badJsonAndUnknownTypesGetNoAnswer() {
        start();
        // Malformed JSON and an unknown type both make sync_call return nil, while a known type
        // asked for an unknown ability returns an empty object.
        assertEquals("nil", sync("SYSINFO_SCREEN", "{bad"));
        assertEquals("nil", sync("NO_SUCH_TYPE", "{}"));
        assertEquals("{}", sync("UNISDK_GET_ABILITY", "{'ability':'NO_SUCH'}"));
        // Each of these four calls has bad JSON or an unknown type. Idling five simulated seconds
        // gives any timer that was wrongly started time to fire before the callbacks are checked.
        lua("ejoysdk.async_call('TIMER_ONCE', 1, '{bad') ejoysdk.async_call('NO_SUCH_TYPE', 2, '{}')"
                + " ejoysdk.invoke('NO_SUCH_TYPE', '{}') ejoysdk.invoke('TOAST_OPEN', '{bad')");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", callbacks());
        // TOAST_OPEN with malformed JSON must not show a toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void timerAnswersAfterItsDelay() {
        start();
        // The delay is 500 ms. After 400 ms of looper time nothing has answered, and the further
        // 100 ms reaches the deadline exactly.
        async("TIMER_ONCE", 7, "{'delay':500}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("", callbacks());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(answered("ASYNC_CALL 7 {}"));
    }

    @Test
    public void modalAnswersTheButtonPressed() {
        start();
        // The first button maps to the positive button and the second to the negative one, so
        // pressing negative answers index 1, the position of 'No'.
        async("MODAL_OPEN", 8, "{'title':'T','message':'M','buttons':['Yes','No']}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(answered("ASYNC_CALL 8 {'button':1}"));
    }

    @Test
    public void uiInvokesToastOpenUrlAndSettings() {
        MainActivity a = start();
        invoke("TOAST_OPEN", "{'text':'hi'}");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        invoke("SYSINFO_OPEN_URL", "{'url':'https://example.com/x'}");
        assertEquals("https://example.com/x", shadowOf(a).getNextStartedActivity().getDataString());
        invoke("GOTO_APPLICATION_SETTINGS", "{}");
        // Application settings are started for a result, with the package URI of the app under
        // test.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.torbenix.ejoysdk",
                settings.getAction() + " " + settings.getDataString());
        // LOG_PARAMS writes the received JSON to the ejoysdk log tag after the words "log params".
        invoke("LOG_PARAMS", "{'a':1}");
        assertTrue(ShadowLog.getLogsForTag("ejoysdk").stream().anyMatch(l -> l.msg.equals("log params{\"a\":1}")));
    }

    @Test
    public void sysinfoAnswersTheDevice() throws Exception {
        MainActivity a = start();
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x30000 holds major version 3 in the high 16 bits and minor 0 in the low 16, which
        // SYSINFO_OPENGL reports as "3.0".
        gl.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // SYSINFO_IDFA answers with this secure ANDROID_ID value.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");

        assertEquals(a.getResources().getDisplayMetrics().widthPixels, new JSONObject(sync("SYSINFO_SCREEN", "{}")).getInt("width"));
        assertTrue(new JSONObject(sync("SYSINFO_MEMORY", "{}")).has("avail"));
        assertEquals("{\"version\":\"3.0\"}", sync("SYSINFO_OPENGL", "{}"));
        assertEquals("{\"idfa\":\"a1b2\"}", sync("SYSINFO_IDFA", "{}"));
    }

    @Test
    public void keystoreKeepsValuesByKey() {
        start();
        invoke("KEYSTORE_SET", "{'key':'k','value':'v'}");
        invoke("KEYSTORE_SET", "{'key':'k2','value':'w'}");
        assertEquals("{\"value\":\"v\"}", sync("KEYSTORE_GET", "{'key':'k'}"));
        invoke("KEYSTORE_DELETE", "{'key':'k'}");
        // A deleted key reads back as an empty object, and so does a key removed by
        // KEYSTORE_CLEAR.
        assertEquals("{}", sync("KEYSTORE_GET", "{'key':'k'}"));
        invoke("KEYSTORE_CLEAR", "{}");
        assertEquals("{}", sync("KEYSTORE_GET", "{'key':'k2'}"));
        // A set without a key changes nothing visible here, and a get without a key yields nil
        // rather than an empty object.
        invoke("KEYSTORE_SET", "{'value':'v'}");
        assertEquals("nil", sync("KEYSTORE_GET", "{}"));
    }

    @Test
    public void webViewOpensOverTheGameAndReportsItsEvents() {
        MainActivity a = start();
        invoke("WEBVIEW_OPEN", "{'url':'https://example.com/page'}");
        assertEquals("{\"opened\":true}", sync("WEBVIEW_IS_OPENED", "{}"));
        ViewGroup content = a.findViewById(android.R.id.content);
        // The page is expected in a WebView appended as the last child of the content view, above
        // the game.
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("https://example.com/page", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.com/page");
        // The finished event carries the URL with its slashes escaped as \/ by the JSON encoding,
        // and the close event below uses id 1.
        assertTrue(answered("WEBVIEW_EVENT 0 {'url':'https:\\/\\/example.com\\/page'}"));

        invoke("WEBVIEW_CLOSE", "{}");
        assertTrue(answered("WEBVIEW_EVENT 1 {}"));
        assertEquals("{\"opened\":false}", sync("WEBVIEW_IS_OPENED", "{}"));
    }

    @Test
    public void mediaRecordsPlaysAndDeletes() throws Exception {
        MainActivity a = start();
        // Granting RECORD_AUDIO up front keeps this test out of the permission flow covered in the
        // next test.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String dir = new JSONObject(sync("MEDIA_RECORD_DIR", "{}")).getString("path");
        // filename and format combine into v.m4a inside the record directory, as the stop answer
        // reports.
        async("MEDIA_START_RECORD", 1, "{'filename':'v','format':'m4a'}");
        assertTrue(answered("ASYNC_CALL 1 {'succ':true,'message':''}"));
        // Waits one real second between starting and stopping the recorder.
        Thread.sleep(1000);
        async("MEDIA_STOP_RECORD", 2, "{}");
        assertTrue(answered("ASYNC_CALL 2 {'was_recording':true,'filesize':0,'filename':'v.m4a','format':'m4a'}"));
        // A second stop finds nothing recording, so was_recording is false and no filename or
        // format is reported.
        async("MEDIA_STOP_RECORD", 3, "{}");
        assertTrue(answered("ASYNC_CALL 3 {'was_recording':false,'filesize':0}"));

        // createNewFile must return true, so no v.m4a exists in the directory yet. The file is
        // created and registered with ShadowMediaPlayer so that playback can start.
        assertTrue(new File(dir, "v.m4a").createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "/v.m4a"), new ShadowMediaPlayer.MediaInfo());
        async("MEDIA_START_PLAY", 4, "{'filename':'v','format':'m4a'}");
        assertTrue(answered("ASYNC_CALL 4 {'succ':true,'message':''}"));
        async("MEDIA_STOP_PLAY", 5, "{}");
        // Two stops in a row: only the first finds playback running.
        async("MEDIA_STOP_PLAY", 6, "{}");
        assertTrue(answered("ASYNC_CALL 5 {'was_playing':true}\nASYNC_CALL 6 {'was_playing':false}"));
        // The '*' pattern matches every recording; only v.m4a is in the directory, so
        // deleted_count is 1.
        async("MEDIA_DELETE", 7, "{'filename':'*'}");
        assertTrue(answered("ASYNC_CALL 7 {'deleted_count':1}"));
    }

    @Test
    public void recordingWithoutRecordAudioAsksOnceThenNeverAgain() {
        MainActivity a = start();
        async("MEDIA_START_RECORD", 1, "{}");
        // The first attempt without the permission requests it and answers
        // PERMISSION_REQUEST_SHOWN. The request is never granted, so the second attempt answers
        // NEVER_SHOW. With show_permission_request false, no request is made and the answer is
        // PERMISSION_DENIED.
        assertTrue(answered("ASYNC_CALL 1 {'succ':false,'code':'PERMISSION_REQUEST_SHOWN'"));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        async("MEDIA_START_RECORD", 2, "{}");
        assertTrue(answered("ASYNC_CALL 2 {'succ':false,'code':'PERMISSION_REQUEST_NEVER_SHOW'"));
        async("MEDIA_START_RECORD", 3, "{'show_permission_request':false}");
        assertTrue(answered("ASYNC_CALL 3 {'succ':false,'code':'PERMISSION_DENIED'"));
    }

    @Test
    public void billingAnswersUnpaid() {
        ActivityController<MainActivity> c = GameTestSupport.launch();
        GameTestSupport.startLua(c.get());
        invoke("GPB_INIT", "{'pubkey':'k'}");
        // Setup finishing answers GPB_EVENT 0 with an empty body.
        assertTrue(answered("GPB_EVENT 0 {}"));
        assertEquals("{\"canBuy\":\"true\"}", sync("GPB_CAN_BUY", "{}"));
        invoke("GPB_QUERY", "{}");
        invoke("GPB_PURCHASE", "{'product_id':'gem'}");
        invoke("GPB_CONSUME", "{'product_id':'gem'}");
        // The query answers event 2. The purchase fails with code 3 as event 5, and consuming a
        // product that was not bought answers event 7.
        assertTrue(answered("GPB_EVENT 2 {}\nGPB_EVENT 5 {'code':3,"));
        assertTrue(answered("GPB_EVENT 7 {'code':3,'message':'product_id not exits'}"));
        // After the activity is destroyed, GPB_CAN_BUY answers false.
        c.pause().stop().destroy();
        assertEquals("{\"canBuy\":\"false\"}", sync("GPB_CAN_BUY", "{}"));
    }

    @Test
    public void aPurchaseIsPaidOnlyThroughATestStore() {
        MainActivity a = start();
        invoke("GPB_INIT", "{}");
        String data = "{\"packageName\":\"com.torbenix.ejoysdk\",\"productId\":\"gem\"}";
        // The static store hook returns the purchase data for a SKU, which makes the purchase
        // succeed; finally restores a hook returning null so later tests see unpaid purchases
        // again.
        IabHelper.store = (pkg, sku, payload) -> data.replace("gem", sku);
        try {
            invoke("GPB_PURCHASE", "{'product_id':'gem'}");
            // The purchase event reports the package name under appId.
            assertTrue(answered("GPB_EVENT 4 {'appId':'com.torbenix.ejoysdk','productId':'gem'"));
            // Consuming gold fails because only gem was bought; consuming gem answers event 6 with
            // the purchase data as the hook returned it.
            invoke("GPB_CONSUME", "{'product_id':'gold'}");
            invoke("GPB_CONSUME", "{'product_id':'gem'}");
            assertTrue(answered("GPB_EVENT 7 {'code':3,'message':'product_id not exits'}\nGPB_EVENT 6 " + data.replace('"', '\'')));
        } finally {
            IabHelper.store = (pkg, sku, payload) -> null;
        }
    }
}
