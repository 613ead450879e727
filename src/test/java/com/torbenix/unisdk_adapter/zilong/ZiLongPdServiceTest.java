/*
 * Exercises the ZiLong channel adapter through the UNISDK call types, with a PdServer started
 * before each test and stopped after. Calls carry channel ZILONG and a type, and answers come back
 * as sync results, as UNISDK_EVENT callbacks or as ASYNC_CALL callbacks keyed by cbid. await polls
 * the callback table and fails with its whole contents if the expected text never appears. Exit
 * and web pages show as DialogFragments found by tag, and outgoing traffic is checked through the
 * requests the server recorded.
 */
package com.torbenix.unisdk_adapter.zilong;

import static com.torbenix.ejoysdk.GameTestSupport.callbacks;
import static com.torbenix.ejoysdk.GameTestSupport.idleUntil;
import static com.torbenix.ejoysdk.GameTestSupport.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.torbenix.ejoysdk.GameTestSupport;
import com.torbenix.ejoysdk.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import pdserver.PdServer;

@RunWith(RobolectricTestRunner.class)
public class ZiLongPdServiceTest {
    /**
     * The pay order shared by the pay tests; the adapter needs the money field, since renaming it
     * to cost keeps the pay dialog from appearing.
     */
    private static final String PAY = "{'channel':'ZILONG','orderId':'o-1','params':{'name':'Gems','describe':'60 gems',"
            + "'amount':1,'product_id':'pd.gem.60','register_id':'r1','money':0.99}}";
    private MainActivity activity;
    private PdServer server;

    @Before
    public void setUp() throws Exception {
        server = PdServer.start();
        activity = GameTestSupport.launch().get();
        GameTestSupport.startLua(activity);
    }

    @After
    public void tearDown() {
        // Also runs after the test that stops the server partway through.
        server.stop();
    }

    /**
     * params is spliced in raw after the type, so it must begin with a comma and already use
     * double quotes, as in ",\"api\":21".
     */
    private static String sync(String type, String params) {
        return lua("return ejoysdk.sync_call('UNISDK_SYNC_CALL', [[{\"channel\":\"ZILONG\",\"type\":\"" + type + "\"" + params + "}]])");
    }

    private static void invoke(String type, String json) {
        lua("ejoysdk.invoke('" + type + "', [[" + json.replace('\'', '"') + "]])");
    }

    /**
     * Unlike sync, params here may use single quotes, which become double quotes.
     */
    private static void async(int cbid, String type, String params) {
        lua("ejoysdk.async_call('UNISDK_ASYNC_CALL', " + cbid + ", [[{\"channel\":\"ZILONG\",\"type\":\"" + type + "\""
                + params.replace('\'', '"') + "}]])");
    }

    /**
     * UNISDK_CAST goes through invoke with no callback id; its effects are seen on the server or
     * in the pages it opens.
     */
    private static void cast(String type, String params) {
        invoke("UNISDK_CAST", "{'channel':'ZILONG','type':'" + type + "'" + params + "}");
    }

    /**
     * Waits up to ten seconds for the line, then asserts it, printing all callbacks when it never
     * appeared.
     */
    private static void await(String line) {
        idleUntil(() -> callbacks().contains(line));
        assertTrue(callbacks(), callbacks().contains(line));
    }

    /**
     * Idles the main looper first so a fragment committed by the call is attached before the
     * lookup; returns null when none is shown.
     */
    private DialogFragment dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Resolves the view id by name at run time, then idles so the answer the click raises is
     * queued.
     */
    private void click(DialogFragment f, String id) {
        f.getView().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The web view inside the current pd_web dialog.
     */
    private WebView web() {
        return dialog("pd_web").getView().findViewById(activity.getResources().getIdentifier("pd_sdk_web_view", "id", activity.getPackageName()));
    }

    @Test
    public void abilityAndSyncCallsAnswerFromThePdService() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        // PAY ability lists ZILONG as the only SDK.
        assertEquals("{\"sdks\":[\"ZILONG\"]}", lua("return ejoysdk.sync_call('UNISDK_GET_ABILITY', '{\"ability\":\"PAY\"}')"));
        assertEquals("{\"code\":200,\"body\":\"1001\"}", sync("SYNC_GET_CHANNEL_ID", ""));
        assertEquals("{\"code\":200,\"body\":\"dev-1\"}", sync("SYNC_GET_DEVICE_ID", ""));
        // API level 21 is reported available and 99 is not.
        assertEquals("{\"code\":200,\"body\":true}", sync("SYNC_GET_API_AVAILABLE", ",\"api\":21"));
        assertEquals("{\"code\":200,\"body\":false}", sync("SYNC_GET_API_AVAILABLE", ",\"api\":99"));
    }

    @Test
    public void loginOpensThePdLoginAndItsResultCarriesTheNonce() {
        // The nonce given at login is kept and returned in the later success callback together
        // with the token.
        invoke("UNISDK_LOGIN", "{'channel':'ZILONG','params':{'nonce':'n-42'}}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDSDKMainActivity.class.getName(), started.getComponent().getClassName());
        Bundle user = new Bundle();
        user.putString("token", "tok-1");
        user.putString("userid", "u-1");
        // Calls the platform's static login result entry directly, as the login activity would.
        PlatformCallbackHandle.callBackLogin(Result.SUCCESS, user);
        await("\"token\":\"tok-1\"");
        assertTrue(callbacks().contains("\"nonce\":\"n-42\""));
        // A failed result answers AUTH_FAIL with the message "login failed".
        PlatformCallbackHandle.callBackLogin(Result.FAILED, new Bundle());
        await("{\"succ\":false,\"channel\":\"ZILONG\",\"code\":\"AUTH_FAIL\",\"msg\":\"login failed\"");
    }

    @Test
    public void logoutAnswers200AsLogoutEvent() {
        invoke("UNISDK_LOGOUT", "{'channel':'ZILONG'}");
        // Logout answers as UNISDK_EVENT 2 with empty ext_params.
        await("UNISDK_EVENT 2 {\"channel\":\"ZILONG\",\"ext_params\":{}}");
    }

    @Test
    public void payIsRefusedByTheServerWithItsMessage() {
        invoke("UNISDK_PAY", PAY);
        // Confirming the dialog sends the order; by default the server refuses it, and its message
        // is passed on as error_message with PAY_FAIL.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("\"error_code\":\"PAY_FAIL\",\"error_message\":\"order for pd.gem.60 refused: payment is not available\"");
        // The orderId travels to the server as customparams.
        assertTrue(server.requests.toString().contains("customparams=o-1"));
    }

    @Test
    public void payListenerAnswersCancelAndPaid() {
        invoke("UNISDK_PAY", PAY);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await("\"error_code\":\"PAY_CANCEL\"");
        // Replacing the pay/order handler with an ok answer makes the next confirmed pay answer
        // UNISDK_EVENT 3 with succ true.
        server.handle("pay/order", form -> PdServer.ok(null));
        invoke("UNISDK_PAY", PAY);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("UNISDK_EVENT 3 {\"succ\":true");
    }

    @Test
    public void productListAndExtDataComeBackFromTheServer() {
        async(7, "ASYNC_GET_PRODUCT_LIST", "");
        // Success answers code 0, and setting ext data adds body 1105. Once the server is stopped
        // the product list answers 500, and ext data answers 500 with body 1106.
        await("ASYNC_CALL 7 {\"code\":0,\"body\":[{\"product_id\":\"pd.gem.60\",\"name\":\"60 gems\",\"price\":\"0.99\"}");
        async(8, "ASYNC_SET_EXT_DATA", ",'data':{'level':3},'data_type':'RoleInfo'");
        await("ASYNC_CALL 8 {\"code\":0,\"body\":1105}");
        server.stop();
        async(9, "ASYNC_GET_PRODUCT_LIST", "");
        await("ASYNC_CALL 9 {\"code\":500}");
        async(10, "ASYNC_SET_EXT_DATA", ",'data':'x','data_type':'RoleInfo'");
        await("ASYNC_CALL 10 {\"code\":500,\"body\":1106}");
    }

    @Test
    public void shareStartsTheChooserOrFails() {
        // Starting the chooser answers code 0 and body 1200. Once checkActivities is on and no
        // activity can take the chooser, the start fails and answers 500 with body 1201.
        async(11, "ASYNC_SHARE", ",'share':'come play'");
        await("ASYNC_CALL 11 {\"code\":0,\"body\":1200}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("come play", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity.getApplication()).checkActivities(true);
        async(12, "ASYNC_SHARE", ",'share':'again'");
        await("ASYNC_CALL 12 {\"code\":500,\"body\":1201}");
    }

    @Test
    public void exitDialogConfirmsOrCancels() {
        // Confirm answers code 0 and body 1103; cancel answers 500 and body 1104.
        async(13, "ASYNC_EXIT", "");
        click(dialog("pd_exit"), "pd_sdk_exit_confirm");
        await("ASYNC_CALL 13 {\"code\":0,\"body\":1103}");
        async(14, "ASYNC_EXIT", "");
        click(dialog("pd_exit"), "pd_sdk_exit_cancel");
        await("ASYNC_CALL 14 {\"code\":500,\"body\":1104}");
    }

    @Test
    public void webViewShowsThePageAndReportsShownFailedClosed() {
        // action picks the page path and customparams is URL-encoded, so 'c 1' becomes c%201.
        async(15, "ASYNC_CALL_WEB_VIEW", ",'title':'News','fullscreen_flag':1,'title_flag':1,'action':'news','customparams':'c 1'");
        WebView web = web();
        assertEquals("http://127.0.0.1:18765/web/news?customparams=c%201", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Page finished answers code 0 and closing answers 300, both on cbid 15.
        await("ASYNC_CALL 15 {\"code\":0}");
        click(dialog("pd_web"), "pd_sdk_web_close");
        await("ASYNC_CALL 15 {\"code\":300}");
        async(16, "ASYNC_INVESTIGATION", "");
        web = web();
        assertEquals("http://127.0.0.1:18765/web/investigation", shadowOf(web).getLastLoadedUrl());
        // A load error answers 500 and removes the dialog, so no pd_web fragment remains.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", shadowOf(web).getLastLoadedUrl());
        await("ASYNC_CALL 16 {\"code\":500}");
        assertNull(dialog("pd_web"));
    }

    @Test
    public void castsPostToTheServerAndShowPages() {
        cast("CAST_GAME_EVENT", ",'event_id':'boss','remark':{'hp':0}");
        cast("CAST_CREATE_ROLE", ",'RoleId':'r9'");
        cast("CAST_YSDK_FORUM", "");
        // The casts post in the background, so the test waits for the last one's request before
        // checking the earlier two.
        assertTrue(idleUntil(() -> server.requests.toString().contains("data_type=YsdkForum")));
        assertTrue(server.requests.toString().contains("data_type=CreateRole"));
        assertTrue(server.requests.toString(), server.requests.toString().contains("event_id=boss"));
        // These two casts open the pd_web page at the service and qqvip paths.
        cast("CAST_SHOW_CUSTOMER_SERVICE_WEB", "");
        assertEquals("http://127.0.0.1:18765/web/service", shadowOf(web()).getLastLoadedUrl());
        cast("CAST_QQVIP", "");
        assertEquals("http://127.0.0.1:18765/web/qqvip", shadowOf(web()).getLastLoadedUrl());
        cast("CAST_GAME_STARTED", ",'RoleId':'r9','GameUid':'g1','RoleLevel':'3','ServerId':'s1','ServerName':'S1','RoleName':'Ann',"
                + "'Balance':5,'PartyName':'P','VipLevel':1,'PushInfo':'','RoleCreateTime':1700000000");
        // GAME_STARTED logs an FCM token under the PDSDK tag.
        assertTrue(ShadowLog.getLogsForTag("PDSDK").stream().anyMatch(l -> l.msg.startsWith("FCM TOKEN")));
    }

    @Test
    public void ziLongDropsMissingKeysAndUnknownTypes() {
        // A missing api answers 500, while an unknown sync type answers 200 with no body.
        assertEquals("{\"code\":500}", sync("SYNC_GET_API_AVAILABLE", ""));
        assertEquals("{\"code\":200}", sync("SYNC_NO_SUCH", ""));
        // Login without a nonce starts no activity, and pay without money shows no dialog.
        invoke("UNISDK_LOGIN", "{'channel':'ZILONG','params':{}}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        invoke("UNISDK_PAY", PAY.replace("'money':0.99", "'cost':0.99"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // An unknown async type, ext data without data_type and an unknown cast must raise no
        // callback and send no ext data request.
        async(17, "ASYNC_NO_SUCH", "");
        async(18, "ASYNC_SET_EXT_DATA", ",'data':'x'");
        cast("CAST_NO_SUCH", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(callbacks(), callbacks().contains("ASYNC_CALL"));
        assertFalse(server.requests.toString().contains("game/extdata"));
    }
}
