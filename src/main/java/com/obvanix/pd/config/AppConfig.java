/*
 * Builds PD server request URLs by appending a fixed relative path to a base URL that init reads
 * once from the server_url property. The path constants are the relative parts that callers such
 * as AccountApi pass to getUrl.
 */
package com.obvanix.pd.config;

import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

/**
 * PD server addresses: the base URL (server_url in the PD properties) and the request paths.
 */
public class AppConfig {
    public static final String ACCOUNT_KEY = "pd_account_key";
    public static final String ALT_ACCOUNT_KEY = "pd_alt_account_key";

    public static final String CHANGE_PASSWORD = "user/changepwd";
    public static final String POST_REQUEST = "user/post";
    public static final String retrievePwdPath = "user/retrievepwd";
    public static final String retrieveCodePath = "user/retrievecode";
    public static final String LOGIN = "user/login";
    public static final String GUEST_LOGIN = "user/guest";
    public static final String WX_OPEN_LOGIN = "user/wxlogin";
    public static final String WX_NICKNAME = "user/wxnickname";
    public static final String TOKEN_LOGIN = "user/tokenlogin";
    public static final String PHONE_CODE = "user/phonecode";
    public static final String REGISTER_PHONE = "user/register";
    public static final String ACTIVATION = "user/activate";
    public static final String CERTIFICATION = "user/certify";
    public static final String QR_CONFIRM = "user/qrconfirm";
    public static final String PAY_ORDER = "pay/order";
    public static final String PRODUCT_LIST = "pay/products";
    public static final String EXT_DATA = "game/extdata";
    public static final String GAME_EVENT = "game/event";

    /**
     * Empty until init runs, so a URL built before then is only the relative path, for example
     * "user/login".
     */
    private static String baseUrl = "";

    /**
     * Must run before the first request for URLs to be absolute; calling it again replaces the
     * base for every later request.
     */
    public static void init(Context context) {
        baseUrl = PropertiesUtil.getCommPro(context, "server_url");
    }

    /**
     * Plain concatenation with no separator: a base ending in "/api/" plus "user/login" ends in
     * "/api/user/login", so the configured base has to end in a slash.
     */
    public static String getBaseUrl(String path) {
        return baseUrl + path;
    }

    /**
     * Gives the same result as getBaseUrl; AccountApi builds all its URLs through this one.
     */
    public static String getUrl(String path) {
        return getBaseUrl(path);
    }
}
