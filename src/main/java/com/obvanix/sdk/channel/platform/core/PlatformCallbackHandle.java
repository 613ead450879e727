package com.obvanix.sdk.channel.platform.core;

import android.content.Context;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the game's OnGameHandleCallback and hands it every platform result as the JSON text
 * {"state_code":N,...}.
 */
public class PlatformCallbackHandle {
    public static final int LOGIN_SUCCESS = 300;
    public static final int LOGIN_FAILED = 301;
    public static final int LOGIN_CANCEL = 302;
    public static final int QRCODE_SUCCESS = 1400;
    public static final int QRCODE_FAILED = 1401;
    public static final int QRCODE_CANCEL = 1402;

    private static Context context;
    private static OnGameHandleCallback gameHandle;
    private static String nonce = "";

    public static void init(Context ctx, OnGameHandleCallback handle) {
        context = ctx.getApplicationContext();
        gameHandle = handle;
    }

    /** The nonce of the login under way; it goes back inside the login result's data. */
    public static void setNonce(String loginNonce) {
        nonce = loginNonce == null ? "" : loginNonce;
    }

    /**
     * Sends {"state_code":code} plus the fields given (may be null) to the game.
     */
    public static void callBackResult(int code, JSONObject fields) {
        JSONObject result = fields == null ? new JSONObject() : fields;
        try {
            result.put("state_code", code);
        } catch (JSONException e) {
            PDLog.e(e);
        }
        if (gameHandle == null) {
            PDLog.e("no game handle for state " + code);
            return;
        }
        gameHandle.onCommonResult(result.toString());
    }

    public static void callBackResult(int code, String message) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("message", message == null ? "" : message);
        } catch (JSONException e) {
            PDLog.e(e);
        }
        callBackResult(code, fields);
    }

    /**
     * Login result: on success 300 with token, data (the user: userid, account_id, nickname and
     * the login's nonce), opcode and channel_id from the PD properties; else 301 or 302 with a
     * message.
     */
    public static void callBackLogin(Result result, Bundle user) {
        if (result != Result.SUCCESS) {
            callBackResult(result == Result.CANCEL ? LOGIN_CANCEL : LOGIN_FAILED,
                    result == Result.CANCEL ? "login cancelled" : "login failed");
            return;
        }
        JSONObject fields = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userid", user.getString("userid", ""));
            data.put("account_id", user.getString("account_id", ""));
            data.put("nickname", user.getString("nickname", ""));
            data.put("nonce", nonce);
            fields.put("token", user.getString("token", ""));
            fields.put("data", data);
            fields.put("opcode", PropertiesUtil.getCommPro(context, "opcode"));
            fields.put("channel_id", PropertiesUtil.getCommPro(context, "channel_id"));
        } catch (JSONException e) {
            PDLog.e(e);
        }
        callBackResult(LOGIN_SUCCESS, fields);
    }

    public static void callBackQrcode(Result result) {
        callBackResult(result == Result.SUCCESS ? QRCODE_SUCCESS : result == Result.CANCEL ? QRCODE_CANCEL : QRCODE_FAILED,
                "qrcode login " + result.name().toLowerCase());
    }
}
