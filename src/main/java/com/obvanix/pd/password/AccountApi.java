/*
 * Builds the form parameters for each PD account call and passes them, with a URL from AppConfig,
 * to a BaseApi sender, which runs the callback's onStart and later delivers the parsed reply. Most
 * calls start from withDevice so the device id is sent, while activate, certify and the nickname
 * call send only their own fields. Password fields are replaced by the output of Encryptor.encrypt
 * before they reach the map.
 */
package com.obvanix.pd.password;

import android.content.Context;

import com.obvanix.pd.common.Encryptor;
import com.obvanix.pd.config.AppConfig;
import com.obvanix.utils.SystemUtils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The PD account requests that the login UI sends. All but the nickname answer
 * {"status","info","data"} (an ApiResult); passwords go out as their Encryptor digest.
 */
public class AccountApi extends BaseApi {
    /**
     * The reply goes through BaseApi.request: info 1 reaches onSuccess with the ApiResult, and any
     * other value shows a toast and reaches onFailed with the server's status.
     */
    public static void login(Context context, String account, String password, RequestCallback callback) {
        Map<String, Object> params = withDevice(context);
        params.put("account", account);
        // If digest throws, the IllegalStateException leaves this method before request is called,
        // so onStart never runs and the callback hears nothing.
        params.put("password", digest(password));
        request(context, AppConfig.getUrl(AppConfig.LOGIN), params, callback);
    }

    public static void guestLogin(Context context, RequestCallback callback) {
        // The body holds only the device field.
        request(context, AppConfig.getUrl(AppConfig.GUEST_LOGIN), withDevice(context), callback);
    }

    public static void weixinOpenLogin(Context context, String code, RequestCallback callback) {
        Map<String, Object> params = withDevice(context);
        params.put("code", code);
        request(context, AppConfig.getUrl(AppConfig.WX_OPEN_LOGIN), params, callback);
    }

    /** Answers a plain JSON object {"nickname": ...}. */
    public static void requestWeixinNickname(Context context, String openId, String token, RequestCallback callback) {
        // No device field here, unlike the login calls; requestJson hands over the parsed object
        // without checking any status, so a reply that lacks nickname still arrives as a success.
        Map<String, Object> params = new HashMap<>();
        params.put("open_id", openId);
        params.put("token", token);
        requestJson(context, AppConfig.getUrl(AppConfig.WX_NICKNAME), params, callback);
    }

    /**
     * The device id goes along with the stored userid and token.
     */
    public static void tokenLogin(Context context, String userId, String token, RequestCallback callback) {
        Map<String, Object> params = withDevice(context);
        params.put("userid", userId);
        params.put("token", token);
        request(context, AppConfig.getUrl(AppConfig.TOKEN_LOGIN), params, callback);
    }

    public static void requestPhoneCode(Context context, String phone, RequestCallback callback) {
        Map<String, Object> params = withDevice(context);
        params.put("phone", phone);
        request(context, AppConfig.getUrl(AppConfig.PHONE_CODE), params, callback);
    }

    /**
     * As in login, the password is digested before the request starts, so a digest failure throws
     * before onStart.
     */
    public static void registerByPhone(Context context, String phone, String code, String password, RequestCallback callback) {
        Map<String, Object> params = withDevice(context);
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", digest(password));
        request(context, AppConfig.getUrl(AppConfig.REGISTER_PHONE), params, callback);
    }

    public static void activate(Context context, String accountId, String activationCode, RequestCallback callback) {
        // No device field; the server receives only accountid and activation_code.
        Map<String, Object> params = new HashMap<>();
        params.put("accountid", accountId);
        params.put("activation_code", activationCode);
        request(context, AppConfig.getUrl(AppConfig.ACTIVATION), params, callback);
    }

    public static void certify(Context context, String userId, String token, String openId, String realName, String idNumber, RequestCallback callback) {
        // No device field; a null value among these five is sent as an empty string by
        // PostFormRequest.
        Map<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        params.put("token", token);
        params.put("open_id", openId);
        params.put("real_name", realName);
        params.put("id_number", idNumber);
        request(context, AppConfig.getUrl(AppConfig.CERTIFICATION), params, callback);
    }

    /**
     * Each call gets a fresh map seeded with the device id, and callers add their keys on top, so
     * a caller key named device would replace it.
     */
    private static Map<String, Object> withDevice(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("device", SystemUtils.getDeviceId(context));
        return params;
    }

    /**
     * Wraps any exception from Encryptor.encrypt in an unchecked one, so the public methods
     * declare no checked exception.
     */
    private static String digest(String password) {
        try {
            return Encryptor.encrypt(password);
        } catch (Exception e) {
            throw new IllegalStateException(e); // MD5 is on every platform
        }
    }
}
