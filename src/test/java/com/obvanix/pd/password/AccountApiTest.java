package com.obvanix.pd.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.obvanix.pd.bean.ApiResult;
import com.obvanix.pd.common.CertificationHelper;
import com.torbenix.ejoysdk.GameTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import pdserver.AccountEndpoints;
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
        assertTrue(GameTestSupport.idleUntil(() -> r.status != null));
        return r;
    }

    private int status(Consumer<Res> send) {
        return call(send).status;
    }

    private JSONObject ok(Res r) {
        assertEquals(200, (int) r.status);
        return ((ApiResult) r.data).getData();
    }

    @Test
    public void loginAndTokenLogin() throws Exception {
        AccountEndpoints.addAccount(server, "player1", "secret1", "");
        JSONObject d = ok(call(r -> AccountApi.login(ctx, "player1", "secret1", r)));
        assertEquals("player1", d.optString("login_name"));
        assertEquals("ACCOUNT", d.optString("account_type"));
        JSONObject again = ok(call(r -> AccountApi.tokenLogin(ctx, d.optString("userid"), d.optString("token"), r)));
        assertEquals(d.toString(), again.toString());

        Res wrong = call(r -> AccountApi.login(ctx, "player1", "secret2", r));
        assertEquals(10112102, (int) wrong.status);
        assertEquals("Wrong password.", wrong.msg);
        assertEquals(10112401, status(r -> AccountApi.tokenLogin(ctx, d.optString("userid"), "stale", r)));
    }

    @Test
    public void activationAndCertification() throws Exception {
        JSONObject acc = AccountEndpoints.addAccount(server, "player2", "secret2", "");
        acc.put("activated", false).put("certified", false);
        Res locked = call(r -> AccountApi.login(ctx, "player2", "secret2", r));
        assertEquals(10112110, (int) locked.status);
        String id = ((JSONObject) locked.data).getString("accountid");
        assertEquals(10112701, status(r -> AccountApi.activate(ctx, id, "KEY1", r)));
        AccountEndpoints.activationCodes.add("KEY1");
        ok(call(r -> AccountApi.activate(ctx, id, "KEY1", r)));

        JSONObject d = ok(call(r -> AccountApi.login(ctx, "player2", "secret2", r)));
        Res uncertified = call(r -> AccountApi.tokenLogin(ctx, id, d.optString("token"), r));
        assertEquals(10112410, (int) uncertified.status);
        assertEquals("1", CertificationHelper.getCertificationFlag((JSONObject) uncertified.data));
        assertEquals("player2", ok(call(r -> AccountApi.certify(ctx, id, d.optString("token"), "", "Li Lei", "11010519491231002X", r))).getString("login_name"));
    }

    @Test
    public void registerByPhoneThenLoginWithPhone() throws Exception {
        String phone = "13800138000";
        ok(call(r -> AccountApi.requestPhoneCode(ctx, phone, r)));
        assertEquals(10112301, status(r -> AccountApi.registerByPhone(ctx, phone, "000000x", "secret3", r)));
        String code = AccountEndpoints.codes.get(phone);
        assertEquals(phone, ok(call(r -> AccountApi.registerByPhone(ctx, phone, code, "secret3", r))).getString("login_name"));
        ok(call(r -> AccountApi.login(ctx, phone, "secret3", r)));
    }

    @Test
    public void guestLoginIsPerDevice() throws Exception {
        JSONObject first = ok(call(r -> AccountApi.guestLogin(ctx, r)));
        assertEquals("GUEST", first.getString("account_type"));
        assertEquals(first.getString("login_name"), ok(call(r -> AccountApi.guestLogin(ctx, r))).getString("login_name"));
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(10111107, status(r -> AccountApi.guestLogin(ctx, r)));
    }

    @Test
    public void weixinOpenLoginAndNickname() throws Exception {
        Res unbound = call(r -> AccountApi.weixinOpenLogin(ctx, "c1", r));
        assertEquals(10112608, (int) unbound.status);
        assertEquals("wxopen_c1", ((JSONObject) unbound.data).getString("open_id"));
        JSONObject acc = AccountEndpoints.addAccount(server, "player4", "secret4", "").put("open_id", "wxopen_c1").put("certified", false);
        assertEquals(10112609, status(r -> AccountApi.weixinOpenLogin(ctx, "c1", r)));
        acc.put("certified", true);
        JSONObject d = ok(call(r -> AccountApi.weixinOpenLogin(ctx, "c1", r)));
        Res nick = call(r -> AccountApi.requestWeixinNickname(ctx, d.optString("open_id"), d.optString("token"), r));
        assertEquals("player4", ((JSONObject) nick.data).getString("nickname"));
    }

    @Test
    public void unreadableReplyFailsWithMinusTwo() {
        server.handle("user/login", f -> "<html>busy</html>");
        Res r = call(c -> AccountApi.login(ctx, "player1", "secret1", c));
        assertEquals(-2, (int) r.status);
    }

    @Test
    public void retrievePasswordBySmsCode() throws Exception {
        AccountEndpoints.addAccount(server, "player5", "secret5", "13900139000");
        ok(call(r -> UserRequest.requestRetrieveCode(ctx, "player5", r)));
        assertEquals(10112301, status(r -> UserRequest.retrievePassword(ctx, "player5", "999999x", "newpass", r)));
        String code = AccountEndpoints.codes.get("player5");
        ok(call(r -> UserRequest.retrievePassword(ctx, "player5", code, "newpass", r)));
        ok(call(r -> AccountApi.login(ctx, "player5", "newpass", r)));
    }

    @Test
    public void retrieveCodeRefusedBeforeSending() {
        assertEquals(404, status(r -> UserRequest.requestRetrieveCode(ctx, "a!", r)));
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(404, status(r -> UserRequest.requestRetrieveCode(ctx, "player5", r)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not read the device information.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.stream().noneMatch(q -> q.startsWith("user/retrievecode")));
    }
}
