/*
 * Robolectric tests that drive every login route end to end. Lua code run through GameTestSupport
 * invokes UNISDK_LOGIN, and the test opens PDSDKMainActivity from the intent the game started. The
 * test then types into and clicks views of the current DialogFragment (tag "pd_screen", with
 * overlays under "pd_overlay"), finding them by resource name through ResIdUtil. A local PdServer
 * with AccountEndpoints holds accounts, tokens, activation codes and sent phone codes, which the
 * tests seed and read. Results are checked through the Lua callback text, toast text, the
 * saved-account store and the dialogs on screen. Server answers arrive asynchronously, so each
 * wait runs the looper through idleUntil until a condition turns true.
 */
package com.obvanix.pd.UI.Account;

import static com.torbenix.ejoysdk.GameTestSupport.callbacks;
import static com.torbenix.ejoysdk.GameTestSupport.idleUntil;
import static com.torbenix.ejoysdk.GameTestSupport.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanix.pd.account.Account;
import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.common.Encryptor;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.UserInfoStore;
import com.obvanix.pd.common.TimerConfig;
import com.torbenix.ejoysdk.GameTestSupport;
import com.torbenix.ejoysdk.MainActivity;
import com.torbenix.ejoysdk.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pdserver.AccountEndpoints;
import pdserver.PdServer;

/** Each login way from UNISDK_LOGIN through the PD login screens to the Lua login event. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * Start of the Lua callback text for a successful login event; await matches it as a
     * substring, so the fields after "succ" can vary.
     */
    private static final String OK = "UNISDK_EVENT 1 {\"succ\":true";
    private PdServer server;
    private MainActivity game;
    private PDSDKMainActivity pd;
    private JSONObject player;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server; tearDown stops whichever server is current, including one
        // a test restarted itself.
        server = PdServer.start();
        game = GameTestSupport.launch().get();
        GameTestSupport.startLua(game);
        // Gives the device a non-empty ANDROID_ID; the refused-guest test overwrites it with "" to
        // make guest login unavailable.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        // player is the server's own record for this account, so later changes to "activated" or
        // "certified" change how the server answers, and its "password" shows what the server
        // stored.
        player = AccountEndpoints.addAccount(server, "player1", "secret1", "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Invokes login through Lua on channel ZILONG with nonce "n1", which reappears in the success
     * callback. The PD activity is built from the exact intent the game started, so it gets that
     * intent's extras.
     */
    private void login() {
        lua("ejoysdk.invoke('UNISDK_LOGIN', '{\"channel\":\"ZILONG\",\"params\":{\"nonce\":\"n1\"}}')");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PDSDKMainActivity.class.getName(), started.getComponent().getClassName());
        pd = Robolectric.buildActivity(PDSDKMainActivity.class, started).setup().get();
    }

    /**
     * On the first screen, the account button leads to the account and password form.
     */
    private DialogFragment loginScreen() {
        login();
        click(screen(), "pd_sdk_main_account");
        return screen();
    }

    /**
     * Sets the token on the server only for a name the server knows, so a saved account under an
     * unknown name such as "ghost" keeps a token the server refuses. Every saved account carries
     * player1's userid.
     */
    private void save(String name, String token, String accountType) throws Exception {
        if (server.accounts.containsKey(name)) {
            server.accounts.get(name).put("token", token);
            server.tokens.put(token, name);
        }
        AccountManager.getInstance().saveAccount(name, token, player.getString("userid"), "ACCOUNT", accountType);
    }

    /**
     * Idles the main looper first so pending fragment transactions and posted UI work have run;
     * returns null when no fragment has the tag.
     */
    private DialogFragment screen(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) pd.getFragmentManager().findFragmentByTag(tag);
    }

    private DialogFragment screen() {
        return screen("pd_screen");
    }

    private static View view(DialogFragment f, String id) {
        return f.getView().findViewById(ResIdUtil.getViewId(id));
    }

    private static void type(DialogFragment f, String id, String text) {
        ((EditText) view(f, id)).setText(text);
    }

    /**
     * Idles after the click so work the click posts runs before the next step; the Dialog overload
     * below does not idle.
     */
    private static void click(DialogFragment f, String id) {
        view(f, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog d, String id) {
        d.findViewById(ResIdUtil.getViewId(id)).performClick();
    }

    /**
     * Uses the callback text as the failure message, so a timeout shows what did arrive.
     */
    private static void await(String text) {
        assertTrue(callbacks(), idleUntil(() -> callbacks().contains(text)));
    }

    private void awaitToast(String name) {
        // A name starting with "pd_" is a string resource name resolved by the PD activity; any
        // other name is compared as literal toast text. Only the latest toast is checked.
        String text = name.startsWith("pd_") ? pd.getString(ResIdUtil.getStringId(name)) : name;
        assertTrue(idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * True while any LoadingDialog that was shown is still showing; used to check that a flow
     * closed its spinner.
     */
    private static boolean loading() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing());
    }

    /**
     * Builds WXEntryActivity from the next activity intent the application started, so its
     * onCreate hands that intent to the WeChat API object and the reply reaches the login screen's
     * handler.
     */
    private void wechatAnswers() {
        Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    @Test
    public void accountLoginChecksTheInputAndReportsTheUser() throws Exception {
        DialogFragment f = loginScreen();
        // The account name "1x" fails the form's own check and shows the pd_sdk_error_account
        // toast.
        type(f, "pd_sdk_login_account", "1x");
        type(f, "pd_sdk_login_password", "secret1");
        click(f, "pd_sdk_login_commit");
        awaitToast("pd_sdk_error_account");
        type(f, "pd_sdk_login_account", "player1");
        type(f, "pd_sdk_login_password", "wrong12");
        click(f, "pd_sdk_login_commit");
        // The server's error text is shown as the toast as it is, and the same fragment instance
        // stays on screen.
        awaitToast("Wrong password.");
        assertSame(f, screen());
        type(f, "pd_sdk_login_password", "secret1");
        click(f, "pd_sdk_login_commit");
        await(OK);
        // The success callback carries the account id, the nickname and the nonce from login().
        // The account is then the most recent saved one and is stored in UserInfoStore, and the PD
        // activity finishes.
        assertTrue(callbacks().contains("\"account_id\":\"player1\",\"nickname\":\"player1\",\"nonce\":\"n1\""));
        assertEquals("player1", AccountManager.getInstance().getAccountDao().getRecentAccounts(5).get(0).getLoginName());
        assertEquals("player1", UserInfoStore.getUserInfo("account"));
        assertTrue(pd.isFinishing());
    }

    @Test
    public void unactivatedAccountIsActivatedAndLogsInAgain() throws Exception {
        // Marking the server record unactivated makes the password login lead to activation;
        // "ACT-1" becomes a code the server accepts.
        player.put("activated", false);
        AccountEndpoints.activationCodes.add("ACT-1");
        DialogFragment f = loginScreen();
        type(f, "pd_sdk_login_account", "player1");
        type(f, "pd_sdk_login_password", "secret1");
        click(f, "pd_sdk_login_commit");
        assertTrue(idleUntil(() -> screen() instanceof ActivationFragment));
        DialogFragment act = screen();
        // An empty code is refused by the form before anything else.
        click(act, "pd_sdk_activation_commit");
        awaitToast("pd_sdk_error_activation_code");
        type(act, "pd_sdk_activation_code", "ACT-1");
        click(act, "pd_sdk_activation_commit");
        await(OK);
    }

    @Test
    public void guestLoginFromTheFirstScreenAfterItsConfirm() {
        login();
        GuestLoginFragment main = (GuestLoginFragment) screen();
        click(main, "pd_sdk_main_guest");
        Dialog confirm = GuestLoginFragment.getConfirmDialog(main);
        // Back on the confirm dialog is swallowed, so only its OK button continues.
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(confirm.isShowing());
        click(confirm, "pd_sdk_confirm_ok");
        await(OK);
        // A guest login reports a nickname that begins with "guest".
        assertTrue(callbacks().contains("\"nickname\":\"guest"));
    }

    @Test
    public void rejectedGuestOffersAccountLoginAndBackOnTheFirstScreenCancels() {
        // With an empty ANDROID_ID, guest login is refused, and the switch dialog offers account
        // login with the message checked below.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        login();
        GuestLoginFragment main = (GuestLoginFragment) screen();
        click(main, "pd_sdk_main_guest");
        click(GuestLoginFragment.getConfirmDialog(main), "pd_sdk_confirm_ok");
        assertTrue(idleUntil(() -> GuestLoginFragment.getSwitchDialog(main) != null));
        Dialog switchDialog = GuestLoginFragment.getSwitchDialog(main);
        assertEquals("Guest login is not available on this device.",
                ((TextView) switchDialog.findViewById(ResIdUtil.getViewId("pd_sdk_confirm_text"))).getText().toString());
        click(switchDialog, "pd_sdk_confirm_ok");
        DialogFragment f = screen();
        assertTrue(f instanceof LoginFragment);
        // Pressing guest on the account form after the refusal ends with that button hidden.
        click(f, "pd_sdk_login_guest");
        assertTrue(idleUntil(() -> view(f, "pd_sdk_login_guest").getVisibility() == View.GONE));
        // Back from the account form returns to the first screen, and back there cancels the
        // login, which reports a failed event with AUTH_CANCEL.
        f.getDialog().onBackPressed();
        assertTrue(screen() instanceof GuestLoginFragment);
        screen().getDialog().onBackPressed();
        await("UNISDK_EVENT 1 {\"succ\":false");
        assertTrue(callbacks().contains("AUTH_CANCEL"));
    }

    @Test
    public void phoneRegistrationSendsTheCodeThenLogsTheNewAccountIn() {
        click(loginScreen(), "pd_sdk_login_register");
        DialogFragment reg = screen("pd_overlay");
        type(reg, "pd_sdk_register_phone", "13900000002");
        click(reg, "pd_sdk_register_getcode");
        // The get-code button is disabled right after the click, and the server records the code
        // it sent under the phone number.
        assertFalse(view(reg, "pd_sdk_register_getcode").isEnabled());
        assertTrue(idleUntil(() -> AccountEndpoints.codes.containsKey("13900000002")));
        type(reg, "pd_sdk_register_password", "newpass1");
        click(reg, "pd_sdk_register_commit");
        // Committing without the code is refused by the form with the phone-code toast.
        awaitToast("pd_sdk_error_phonecode_str");
        type(reg, "pd_sdk_register_code", AccountEndpoints.codes.get("13900000002"));
        click(reg, "pd_sdk_register_commit");
        await(OK);
        assertTrue(callbacks().contains("\"account_id\":\"13900000002\""));
    }

    @Test
    public void savedAccountLogsInWithItsTokenAfterAStaleOneIsDroppedAndActivation() throws Exception {
        // Two saved accounts; the auto-login screen shows "ghost", the one saved last.
        save("player1", "t1", "ACCOUNT");
        save("ghost", "stale", "ACCOUNT");
        login();
        DialogFragment auto = screen();
        assertEquals("ghost", ((TextView) view(auto, "pd_sdk_autologin_account")).getText().toString());
        click(auto, "pd_sdk_autologin_commit");
        // ghost's token is refused, so that account is dropped and the screen moves on to player1,
        // leaving no spinner open and one saved account.
        assertTrue(idleUntil(() -> "player1".equals(((TextView) view(auto, "pd_sdk_autologin_account")).getText().toString())));
        assertFalse(loading());
        assertEquals(1, AccountManager.getInstance().getAccountDao().getRecentAccounts(5).size());
        // player1 now needs activation; once it is done, the flow returns to the auto-login
        // dialog, and one more commit completes the login.
        player.put("activated", false);
        AccountEndpoints.activationCodes.add("ACT-2");
        click(auto, "pd_sdk_autologin_commit");
        assertTrue(idleUntil(() -> screen() instanceof ActivationFragment));
        type(screen(), "pd_sdk_activation_code", "ACT-2");
        click(screen(), "pd_sdk_activation_commit");
        assertTrue(idleUntil(() -> screen() instanceof AutoLoginDialog));
        click(screen(), "pd_sdk_autologin_commit");
        await(OK);
    }

    @Test
    public void autoLoginKeepsTheAccountOffline_DropsTheLastStaleOne_AndCertifies() throws Exception {
        save("ghost", "stale", "ACCOUNT");
        login();
        // With the server stopped, the commit fails with the connection toast and the dialog
        // stays. The new server does not know ghost, so ghost is dropped, and with no saved
        // account left the first screen appears.
        server.stop();
        click(screen(), "pd_sdk_autologin_commit");
        awaitToast("pd_sdk_error_connect_net");
        assertTrue(screen() instanceof AutoLoginDialog);
        server = PdServer.start();
        // Accounts live on a server instance, so player1 must be added again to the restarted
        // server, this time with no phone.
        player = AccountEndpoints.addAccount(server, "player1", "secret1", "");
        click(screen(), "pd_sdk_autologin_commit");
        assertTrue(idleUntil(() -> screen() instanceof GuestLoginFragment));
        assertTrue(AccountManager.getInstance().getAccountDao().getRecentAccounts(5).isEmpty());

        // An uncertified account's token login leads to certification; switchFragment reopens
        // auto-login directly for it.
        player.put("certified", false);
        save("player1", "t1", "ACCOUNT");
        pd.switchFragment("PDSDKAutoLoginFragment", new Bundle());
        click(screen(), "pd_sdk_autologin_commit");
        assertTrue(idleUntil(() -> screen() instanceof CertificationFragment));
        assertFalse(loading());
        DialogFragment cert = screen();
        click(cert, "pd_sdk_certification_commit");
        // Empty name and id fields are refused by the form before any request.
        awaitToast("pd_sdk_error_certification");
        type(cert, "pd_sdk_certification_name", "Li Lei");
        type(cert, "pd_sdk_certification_idnumber", "11010519491231002X");
        click(cert, "pd_sdk_certification_commit");
        await(OK);
    }

    @Test
    public void typedLoginOnTheSavedAccountsScreenActivatesOrFallsBackToTheSavedAccount() throws Exception {
        // osprey3 needs activation. Giving switchFragment login_name and login_password makes the
        // auto-login screen try that typed login.
        AccountEndpoints.addAccount(server, "osprey3", "secret3", "").put("activated", false);
        AccountEndpoints.activationCodes.add("ACT-3");
        login();
        Bundle typed = new Bundle();
        typed.putString("login_name", "osprey3");
        typed.putString("login_password", "wrong33");
        pd.switchFragment("PDSDKAutoLoginFragment", typed);
        // With a wrong password and no saved account, the screen falls back to the account form.
        // With player1 saved, it falls back to showing player1. The right password goes on to
        // activation and success as osprey3.
        assertTrue(idleUntil(() -> screen() instanceof LoginFragment));
        save("player1", "t1", "ACCOUNT");
        typed.putString("login_password", "wrong33");
        pd.switchFragment("PDSDKAutoLoginFragment", typed);
        assertTrue(idleUntil(() -> "player1".equals(((TextView) view(screen(), "pd_sdk_autologin_account")).getText().toString())));
        typed.putString("login_password", "secret3");
        pd.switchFragment("PDSDKAutoLoginFragment", typed);
        assertTrue(idleUntil(() -> screen() instanceof ActivationFragment));
        type(screen(), "pd_sdk_activation_code", "ACT-3");
        click(screen(), "pd_sdk_activation_commit");
        await("\"account_id\":\"osprey3\"");
    }

    @Test
    public void wechatLoginAsksForTheNicknameAndReportsIt() throws Exception {
        // The first WeChat round returns an open_id that no account has, and the next screen
        // receives it as an argument.
        click(loginScreen(), "pd_sdk_login_wechat");
        wechatAnswers();
        assertTrue(idleUntil(() -> "wxopen_wxcode_wechat_pd_auth".equals(screen().getArguments().getString("open_id"))));
        // Once an account is bound to that open_id with nickname "Neo", the second round logs in
        // and reports and saves the name "wechat_" plus the nickname.
        AccountEndpoints.addAccount(server, "wx1", "secret1", "").put("open_id", "wxopen_wxcode_wechat_pd_auth").put("nickname", "Neo");
        click(screen(), "pd_sdk_login_wechat");
        wechatAnswers();
        await(OK);
        assertTrue(callbacks().contains("\"nickname\":\"wechat_Neo\""));
        assertEquals("wechat_Neo", AccountManager.getInstance().getAccountDao().getRecentAccounts(5).get(0).getLoginName());
    }

    @Test
    public void staleWechatAccountAuthorisesAgainAndIsCertified() throws Exception {
        // The WeChat account is saved with a stale token and type wx_acc_type; the server record
        // is uncertified.
        AccountEndpoints.addAccount(server, "wx1", "secret1", "").put("open_id", "wxopen_wxcode_wechat_pd_auth").put("certified", false).put("nickname", "Neo");
        save("wechat_Neo", "stale", "wx_acc_type");
        login();
        click(screen(), "pd_sdk_autologin_commit");
        // The refused token brings up the WeChat relogin overlay instead of the account form.
        assertTrue(idleUntil(() -> screen("pd_overlay") instanceof WechatReloginDialog));
        click(screen("pd_overlay"), "pd_login_button_wx");
        wechatAnswers();
        assertTrue(idleUntil(() -> screen() instanceof CertificationFragment));
        // After authorising again, certification receives the open_id and certification_flag "1"
        // as arguments, and the saved account keeps its name and type.
        assertEquals("wxopen_wxcode_wechat_pd_auth", screen().getArguments().getString("open_id"));
        assertEquals("1", screen().getArguments().getString("certification_flag"));
        type(screen(), "pd_sdk_certification_name", "Li Lei");
        type(screen(), "pd_sdk_certification_idnumber", "11010519491231002X");
        click(screen(), "pd_sdk_certification_commit");
        await(OK);
        Account saved = AccountManager.getInstance().getAccountDao().getRecentAccounts(5).get(0);
        assertEquals("wechat_Neo wx_acc_type", saved.getLoginName() + " " + saved.getAccountType());
    }

    @Test
    public void retrievePasswordChecksTheCodeThenLogsInWithTheNewPassword() throws Exception {
        DialogFragment f = loginScreen();
        // Asks to retrieve the password of an unknown account, requests a code and goes back at
        // once.
        type(f, "pd_sdk_login_account", "nobody1");
        click(f, "pd_sdk_login_retrieve");
        DialogFragment closed = screen("pd_overlay");
        view(closed, "pd_sdk_user_retrieve_getcode").performClick();
        view(closed, "pd_sdk_user_retrieve_back").performClick();
        // Runs the back navigation's fragment removal now, so the server's status toast is checked
        // after the overlay has gone.
        pd.getFragmentManager().executePendingTransactions();
        awaitToast("pd_sdk_status_10112101");
        type(f, "pd_sdk_login_account", "player1");
        click(f, "pd_sdk_login_retrieve");
        DialogFragment r = screen("pd_overlay");
        type(r, "pd_sdk_user_retrieve_pwd", "newpass1");
        click(r, "pd_sdk_user_retrieve_commit");
        awaitToast("pd_sdk_error_phonecode_str");
        type(r, "pd_sdk_user_retrieve_code", "000000");
        click(r, "pd_sdk_user_retrieve_commit");
        // The first commit with a code shows only the connecting toast.
        awaitToast("pd_sdk_toast_network_connecting");
        // A real sleep past TimerConfig's submit interval, plus 300 ms, lets the repeated commit
        // through; the wrong code then gets the server's status toast, and no spinner is left.
        Thread.sleep(TimerConfig.getSubmitInterval() + 300);
        click(r, "pd_sdk_user_retrieve_commit");
        awaitToast("pd_sdk_status_10112301");
        assertFalse(loading());
        click(r, "pd_sdk_user_retrieve_getcode");
        assertTrue(idleUntil(() -> AccountEndpoints.codes.containsKey("player1")));
        type(r, "pd_sdk_user_retrieve_code", AccountEndpoints.codes.get("player1"));
        click(r, "pd_sdk_user_retrieve_commit");
        awaitToast("pd_sdk_toast_network_connecting");
        Thread.sleep(TimerConfig.getSubmitInterval() + 300);
        click(r, "pd_sdk_user_retrieve_commit");
        await(OK);
        // The server stores passwords through Encryptor.encrypt, so the record is compared with
        // the encrypted new password.
        assertEquals(Encryptor.encrypt("newpass1"), player.getString("password"));
    }

    @Test
    public void loadingClosesItselfAfterItsTimeout() {
        login();
        boolean[] done = {false};
        // The callback sets done when the loading dialog ends.
        pd.showProgress("wait", () -> done[0] = true);
        LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
        // Running the timeout task directly fires the timeout without waiting out its delay; the
        // idle then lets the dialog close.
        new LoadingTimeoutTask(loading).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertTrue(done[0] && LoadingDialog.isFinished(loading));
    }
}
