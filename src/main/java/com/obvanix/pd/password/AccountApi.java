package com.obvanix.pd.password;

import android.content.Context;

/**
 * The PD account requests that the login UI sends.
 */
public class AccountApi extends BaseApi { // SKELETON
    public static void login(Context context, String account, String password, RequestCallback callback) { }
    public static void guestLogin(Context context, RequestCallback callback) { }
    public static void weixinOpenLogin(Context context, String code, RequestCallback callback) { }
    public static void requestWeixinNickname(Context context, String openId, String token, RequestCallback callback) { }
    public static void tokenLogin(Context context, String userId, String token, RequestCallback callback) { }
    public static void requestPhoneCode(Context context, String phone, RequestCallback callback) { }
    public static void registerByPhone(Context context, String phone, String code, String password, RequestCallback callback) { }
    public static void activate(Context context, String accountId, String activationCode, RequestCallback callback) { }
    public static void certify(Context context, String userId, String token, String realName, String idNumber, RequestCallback callback) { }
}
