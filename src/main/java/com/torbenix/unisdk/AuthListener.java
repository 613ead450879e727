/*
 * Receives a channel adapter's login success or failure and its logout notices, each with extra
 * JSON.
 */
package com.torbenix.unisdk;

import org.json.JSONObject;

public interface AuthListener {
    enum AUTH_ERROR {
        AUTH_FAIL, AUTH_CANCEL
    }

    void onLoginSuccess(UserInfo user, JSONObject ext);

    void onLoginFailure(String channel, AUTH_ERROR autherr, String msg, JSONObject ext);

    void onLogout(String channel, JSONObject ext);
}
