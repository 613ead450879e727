/*
 * Robolectric tests that run the user-center dialog end to end against a local PdServer.
 * loggedInGame registers player1 on the server, launches the game, starts Lua, logs in through
 * AccountApi, saves the session in AccountManager and sends a Lua cast that opens the dialog. The
 * tests then fill the password fields, click change, and check the toast text, later logins with
 * the old and new passwords, the password the server stores and the server's request log. setUp
 * starts a fresh server for each test, so loggedInGame needs that server. QrcodeLoginTest reuses
 * the public helpers.
 */
package com.obvanix.pd.UI.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.pd.common.Encryptor;
import com.obvanix.pd.common.UserInfoStore;
import com.obvanix.pd.password.AccountApi;
import com.obvanix.pd.password.ChangePasswordApi;
import com.obvanix.pd.password.RequestCallback;
import com.torbenix.ejoysdk.GameTestSupport;
import com.torbenix.ejoysdk.MainActivity;
import com.torbenix.ejoysdk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import pdserver.AccountEndpoints;
import pdserver.PdServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterDialogTest {
    private PdServer server;

    @SuppressWarnings("rawtypes")
    public static class Res implements RequestCallback {
        public Integer status;
        public Object data;
        public void onStart() { }
        public void onSuccess(int s, Object d) { status = s; data = d; }
        public void onFailed(int s, String m, Object r) { status = s; data = r; }
        /**
         * idleUntil's result is asserted, so a callback that never arrives fails the test instead
         * of returning with a null status.
         */
        Res await() { assertTrue(GameTestSupport.idleUntil(() -> status != null)); return this; }
    }

    /** The game after player1 (password secret1) logged in, with the user center cast open. */
    public static MainActivity loggedInGame(PdServer server) throws Exception {
        // The account must exist on this server before the login below can succeed.
        AccountEndpoints.addAccount(server, "player1", "secret1", "");
        MainActivity a = GameTestSupport.launch().get();
        GameTestSupport.startLua(a);
        JSONObject d = login(a, "secret1");
        // Stores the session taken from the login reply. If the login fails, login returns null
        // and this line throws a NullPointerException.
        AccountManager.getInstance().saveAccount("player1", d.getString("token"), d.getString("userid"), "ACCOUNT", d.getString("account_type"));
        // With show set to true, the cast opens the user-center dialog, which the tests then fetch
        // with ShadowDialog.getLatestDialog.
        GameTestSupport.lua("ejoysdk.invoke('UNISDK_CAST', '{\"channel\":\"ZILONG\",\"type\":\"CAST_SHOW_USER_CENTER\",\"show\":true}')");
        return a;
    }

    static JSONObject login(Activity a, String password) {
        Res r = new Res();
        AccountApi.login(a, "player1", password, r);
        // Returns the ApiResult data only when the status is 200 and null for any other status, so
        // the tests read null as "password refused".
        return r.await().status == 200 ? ((ApiResult) r.data).getData() : null;
    }

    @Before
    public void setUp() throws Exception {
        server = PdServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The outcome is not returned; it arrives later as a toast, which the tests check with
     * toast().
     */
    private static void changePassword(Dialog d, String oldPwd, String newPwd) {
        ((EditText) d.findViewById(R.id.pd_sdk_usercenter_old_pwd)).setText(oldPwd);
        ((EditText) d.findViewById(R.id.pd_sdk_usercenter_new_pwd)).setText(newPwd);
        d.findViewById(R.id.pd_sdk_usercenter_change).performClick();
    }

    private static boolean toast(String text) {
        // Only the most recent toast is compared, so a matching toast that another toast replaces
        // before the check runs goes unseen.
        return GameTestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void castShowsUserCenterThatChangesThePassword() throws Exception {
        MainActivity a = loggedInGame(server);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The label shows the account name saved during loggedInGame.
        assertEquals("Account: player1", ((TextView) d.findViewById(R.id.pd_sdk_usercenter_account)).getText().toString());
        changePassword(d, "secret1", "secret2");
        assertTrue(toast("Password changed"));
        // Both logins go to the server, which proves the change was stored there and not only in
        // the dialog.
        assertNull(login(a, "secret1"));
        assertNotNull(login(a, "secret2"));
        // With show set to false, the same cast closes the dialog instance fetched earlier.
        GameTestSupport.lua("ejoysdk.invoke('UNISDK_CAST', '{\"channel\":\"ZILONG\",\"type\":\"CAST_SHOW_USER_CENTER\",\"show\":false}')");
        assertFalse(d.isShowing());
    }

    @Test
    public void blankNewOrWrongOldPasswordIsRefused() throws Exception {
        MainActivity a = loggedInGame(server);
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty new password is refused with the localized pd_sdk_error_Password string, while
        // a wrong old password shows the literal English text checked below.
        changePassword(d, "secret1", "");
        assertTrue(toast(a.getString(R.string.pd_sdk_error_Password)));
        changePassword(d, "secret9", "secret2");
        assertTrue(toast("Wrong password."));
        // The change button is enabled again after a refusal, so the player can retry.
        assertTrue(d.findViewById(R.id.pd_sdk_usercenter_change).isEnabled());
        // The server still holds Encryptor.encrypt of the first password, so neither refused
        // attempt changed it.
        assertEquals(Encryptor.encrypt("secret1"), server.accounts.get("player1").getString("password"));
    }

    @Test
    public void offlineOrUnencryptablePasswordSendsNothing() throws Exception {
        MainActivity a = loggedInGame(server);
        // The request count is kept so the last assertion can prove that neither attempt reached
        // the server.
        int sent = server.requests.size();
        Res r = new Res();
        // A null old password makes the call fail locally with status 404 and a generic toast.
        ChangePasswordApi.changePassword(a, null, "secret2", UserInfoStore.getUserInfo("token"), "100001", r);
        assertEquals(404, (int) r.status);
        assertTrue(toast("Something went wrong. Please try again."));
        // Clearing the active network info makes the device look offline when the dialog's button
        // is clicked.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        changePassword(ShadowDialog.getLatestDialog(), "secret1", "secret2");
        assertTrue(toast("No network connection. Please check your network."));
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void postRequestAnswersRawText() throws Exception {
        MainActivity a = loggedInGame(server);
        Map<String, Object> body = new HashMap<>();
        body.put("token", UserInfoStore.getUserInfo("token"));
        Res r = new Res();
        // postRequest hands back the raw response text as data, which is parsed here as the
        // account JSON.
        ChangePasswordApi.postRequest(a, body, r);
        JSONObject account = new JSONObject((String) r.await().data);
        assertEquals(200, (int) r.status);
        assertEquals("player1", account.getString("login_name"));
        assertFalse(account.has("password"));
        // Once the server is stopped, the same request must still call back, and it does so with
        // status 404.
        server.stop();
        Res down = new Res();
        ChangePasswordApi.postRequest(a, body, down);
        assertEquals(404, (int) down.await().status);
    }
}
