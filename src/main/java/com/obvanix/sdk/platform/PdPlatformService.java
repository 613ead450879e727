/*
 * Connects the game to the PD SDK. init must run first, because it stores the activity that most
 * later calls use and hands the game's handler to PlatformCallbackHandle. Actions report back
 * through PlatformCallbackHandle.callBackResult with a numeric state code. Login goes through the
 * PD UI, pay through its confirm dialog, and server requests through Reply, which turns a reply
 * into an ok or fail code. Every server request uses a form from form(), which adds opcode,
 * channel_id and the stored token to the call's own fields. Most lifecycle hooks forward to the
 * push layer; the rest are empty.
 */
package com.obvanix.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Exit.ExitDialog;
import com.obvanix.pd.UI.UserCenter.UserCenterDialog;
import com.obvanix.pd.UI.Web.WebDialog;
import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.UserInfoStore;
import com.obvanix.pd.config.AppConfig;
import com.obvanix.pd.password.BaseApi;
import com.obvanix.pd.password.RequestCallback;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.tools.PermissionCheckUtils;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.third.push.impl.PushAccessImpl;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PdPlatformService {
    private static final String WEB_PATH = "web/";
    private static final String INVESTIGATION_PAGE = "investigation";
    private static final String CUSTOMER_SERVICE_PAGE = "service";
    private static final String QQVIP_PAGE = "qqvip";

    /**
     * Set by init; every method that uses this field instead of an activity parameter needs init
     * to have run.
     */
    private Activity activity;

    /**
     * Starts the PD SDK on the game's activity: resources, server address, user store and the
     * game's result handler; reports 400, or 401 when offline.
     */
    public void init(Activity activity, boolean landscape, OnGameHandleCallback handle) {
        this.activity = activity;
        ResIdUtil.init(activity);
        AppConfig.init(activity);
        UserInfoStore.setContext(activity.getApplicationContext());
        AccountManager.getInstance().init(activity);
        // The game's handler is passed here, before the first callBackResult below, so the start
        // result has somewhere to go.
        PlatformCallbackHandle.init(activity, handle);
        PermissionCheckUtils.getInstance().init(activity);
        // Only the network state decides the code: 400 when connected, 401 when not.
        PlatformCallbackHandle.callBackResult(NetWorkUtils.isNetworkConnected(activity) ? 400 : 401, (String) null);
    }
    public void onStop(Activity activity) {
        PushAccessImpl.PDPushStop(activity);
    }

    public void onDestroy(Activity activity) {
        PushAccessImpl.PDPushDestroy(activity);
    }

    public void onResume(Activity activity) {
        PushAccessImpl.PDPushResume(activity);
    }

    public void onPause(Activity activity) {
        PushAccessImpl.PDPushPause(activity);
    }

    /**
     * onStart, onNewIntent, onConfigurationChanged and onSaveInstanceState do nothing; the other
     * hooks pass their activity to the push layer.
     */
    public void onStart(Activity activity) { }

    public void onRestart(Activity activity) {
        PushAccessImpl.PDPushRestart(activity);
    }

    public void onNewIntent(Intent intent) { }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PushAccessImpl.PDPushActivityResult(activity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) { }

    public void onSaveInstanceState(Bundle outState) { }

    /** Opens the PD login UI; its result (300/301/302) carries this nonce back in its data. */
    public void login(String nonce) {
        // The nonce is stored before the login UI starts, so the later login result can carry it.
        PlatformCallbackHandle.setNonce(nonce);
        PDManager.getInstance().doStartLogin(activity);
    }

    public void logout(String s) {
        PushAccessImpl.PDPushLogout(activity);
        // Logout reports 200 at once without a server call; the argument is not used.
        PlatformCallbackHandle.callBackResult(200, (String) null);
    }

    /**
     * The PD pay page: confirming posts the order to the server (100 paid, 101 refused with the
     * server's message); cancelling reports 102.
     */
    public void pay(String goodsName, String goodsDescribe, int goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice, String customParams) {
        // Arguments alternate key and value; goodsNumber and goodsPrice go into the map as boxed
        // numbers.
        Map<String, Object> order = form("goods_name", goodsName, "goods_describe", goodsDescribe,
                "goods_number", goodsNumber, "goods_id", goodsId, "goods_register_id", goodsRegisterId,
                "goods_price", goodsPrice, "customparams", customParams);
        // One listener object serves both buttons and the back-key cancel, and it keeps the order
        // to post on confirm.
        PayConfirm confirm = new PayConfirm(order);
        new AlertDialog.Builder(activity)
                .setTitle(goodsName)
                .setMessage(activity.getString(ResIdUtil.getStringId("pd_sdk_pay_message"), goodsDescribe, goodsNumber, goodsPrice))
                .setPositiveButton(ResIdUtil.getStringId("pd_sdk_pay_confirm"), confirm)
                .setNegativeButton(ResIdUtil.getStringId("pd_sdk_pay_cancel"), confirm)
                .setOnCancelListener(confirm)
                .show();
    }

    public void doShare(String share) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
        try {
            activity.startActivity(Intent.createChooser(send, activity.getString(ResIdUtil.getStringId("pd_sdk_share_title"))));
            // 1200 only means the chooser opened; what the user picks is not reported.
            PlatformCallbackHandle.callBackResult(1200, (String) null);
        } catch (ActivityNotFoundException e) {
            PDLog.e(e);
            // 1201 carries the exception message as its data.
            PlatformCallbackHandle.callBackResult(1201, e.getMessage());
        }
    }

    public void exit() {
        ExitDialog.show(activity);
    }

    public void getProductsList() {
        // The form holds only opcode, channel_id and token; success reports 800 with the list text
        // as data, failure reports 801.
        BaseApi.requestList(activity, AppConfig.getUrl(AppConfig.PRODUCT_LIST), form(), new Reply(800, 801));
    }

    public void doSetExtData(String data, String dataType) {
        // Success reports 1105 and failure reports 1106 with the server's message.
        BaseApi.request(activity, AppConfig.getUrl(AppConfig.EXT_DATA), form("data", data, "data_type", dataType), new Reply(1105, 1106));
    }

    public void callWebView(Activity activity, String title, int fullscreenFlag, int titleFlag, String action, String customParams) {
        // action names a page under web/, and customParams is added as an encoded query parameter.
        String url = Uri.parse(AppConfig.getBaseUrl(WEB_PATH + action)).buildUpon()
                .appendQueryParameter("customparams", customParams).build().toString();
        // Each flag is compared with 1, so only 1 turns fullscreen or the title bar on; any other
        // value leaves it off.
        WebDialog.show(activity, url, title, fullscreenFlag == 1, titleFlag == 1, 1600, 1601, 1602);
    }

    public void WebInvestigation() {
        WebDialog.show(activity, AppConfig.getBaseUrl(WEB_PATH + INVESTIGATION_PAGE), "", false, false, 1300, 1301, 0);
    }

    public String GetDeviceID() {
        return SystemUtils.getDeviceId(activity);
    }

    public String getPushToken() {
        return PushAccessImpl.PDPushGetPushToken(activity);
    }

    public boolean getApiAvailable(Activity activity, int api) {
        // Compares against the running API level: api 26 gives true on a level-28 device and false
        // on level 24; the activity is not used.
        return Build.VERSION.SDK_INT >= api;
    }

    public String getChannelID(Activity activity) {
        // Returns an empty string when the properties asset or the key is missing.
        return PropertiesUtil.getCommPro(activity, "channel_id");
    }

    public void gameStarted(String roleId, String gameUid, String roleLevel, String serverId, String serverName, String roleName, int balance, String partyName, int vipLevel, String pushInfo, long roleCreateTime) {
        PushAccessImpl.PDPushGameStarted(activity, new ChannelGameInfo(roleId, gameUid, roleLevel, serverId, serverName,
                roleName, balance, partyName, vipLevel, pushInfo, roleCreateTime));
    }

    public void printGameEventLog(String eventId, String remark) {
        PDLog.d("game event " + eventId + ": " + remark);
        // Reply(0, 0) makes the event fire-and-forget: success is ignored and failure is only
        // logged.
        BaseApi.sendEvent(activity, AppConfig.getUrl(AppConfig.GAME_EVENT), form("event_id", eventId, "remark", remark), new Reply(0, 0));
    }

    public void callCustomerServiceWeb(Activity activity) {
        WebDialog.show(activity, AppConfig.getBaseUrl(WEB_PATH + CUSTOMER_SERVICE_PAGE), "", false, true, 0, 0, 0);
    }

    public void addLocalNotification(String title, String content, String date, String hour, String min) {
        Bundle b = new Bundle();
        b.putString("Title", title);
        b.putString("Content", content);
        b.putString("Date", date);
        b.putString("Hour", hour);
        b.putString("Min", min);
        // The five strings are passed unchanged; they are not checked here.
        PushAccessImpl.PDPushAddLocalNotification(activity, b);
    }

    public void clearLocalNotifications() {
        PushAccessImpl.PDPushClearLocalNotifications(activity);
    }

    public void showUserCenter(boolean show) {
        // false hides the user center; the call never toggles.
        if (show) {
            UserCenterDialog.show(activity);
        } else {
            UserCenterDialog.hide();
        }
    }

    public void doQQVIP(Activity activity) {
        WebDialog.show(activity, AppConfig.getBaseUrl(WEB_PATH + QQVIP_PAGE), "", false, true, 0, 0, 0);
    }

    /** A server form: the game (opcode, channel_id) and the logged-in token, then the pairs given. */
    private Map<String, Object> form(Object... pairs) {
        // Caller pairs are put after the common fields, so a pair keyed opcode, channel_id or
        // token replaces that field. Pairs must alternate a String key and its value. An odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        Map<String, Object> form = new HashMap<>();
        form.put("opcode", PropertiesUtil.getCommPro(activity, "opcode"));
        form.put("channel_id", PropertiesUtil.getCommPro(activity, "channel_id"));
        form.put("token", UserInfoStore.getUserInfo("token"));
        for (int i = 0; i < pairs.length; i += 2) {
            form.put((String) pairs[i], pairs[i + 1]);
        }
        return form;
    }

    /** The pay page's buttons: confirm posts the order, cancel (or back) reports 102. */
    private class PayConfirm implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        /**
         * Built once in pay() and posted unchanged if the user confirms.
         */
        private final Map<String, Object> order;

        PayConfirm(Map<String, Object> order) {
            this.order = order;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button posts the order; the negative button goes through onCancel,
            // so both ways of declining report 102.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                BaseApi.request(activity, AppConfig.getUrl(AppConfig.PAY_ORDER), order, new Reply(100, 101));
            } else {
                onCancel(dialog);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            PlatformCallbackHandle.callBackResult(102, "pay cancelled");
        }
    }

    /**
     * Reports a server request to the game: okCode (a list reply's array text as data) or failCode
     * with the server's message; a code 0 is only logged.
     */
    private static class Reply implements RequestCallback<Object> {
        private final int okCode;
        private final int failCode;

        Reply(int okCode, int failCode) {
            this.okCode = okCode;
            this.failCode = failCode;
        }

        @Override
        public void onStart() { }

        @Override
        public void onSuccess(int statusCode, Object data) {
            // A zero okCode marks a fire-and-forget request, so nothing reaches the game.
            if (okCode == 0) {
                return;
            }
            JSONObject fields = new JSONObject();
            try {
                // Only String data goes in as "data"; any other type leaves the object empty, and
                // the game still gets okCode.
                if (data instanceof String) {
                    fields.put("data", data);
                }
            } catch (JSONException e) {
                PDLog.e(e);
            }
            PlatformCallbackHandle.callBackResult(okCode, fields);
        }

        @Override
        public void onFailed(int statusCode, String failMsg, Object result) {
            // The server's "message" is used when result is a JSONObject that has one; otherwise
            // failMsg is used.
            String message = result instanceof JSONObject ? ((JSONObject) result).optString("message", failMsg) : failMsg;
            PDLog.e("request failed " + statusCode + ": " + message);
            // A failure is always logged, but it reaches the game only when failCode is non-zero.
            if (failCode != 0) {
                PlatformCallbackHandle.callBackResult(failCode, message);
            }
        }
    }
}
