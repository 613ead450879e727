/*
 * Contract between SDKProxy and one channel adapter. It provides a name that serves as the routing
 * key, an init that takes the adapter's own config and the shared InitCallback, Activity lifecycle
 * hooks that SDKProxy calls on every adapter, listener setters, and login, logout, pay and three
 * styles of JSON call for channel-specific requests.
 */
package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * One channel SDK adapter, created by SDKProxy from the unisdk config.
 */
public interface SDKProxyInterface {
    /**
     * SDKProxy keys both of its maps by this value and matches it against the channel string of
     * every routed call, so it must be unique across adapters.
     */
    String getSDKName();

    void init(Activity activity, JSONObject config, InitCallback initCallback);

    void onCreate(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void setAuthListener(Activity activity, AuthListener listener);

    void setPayListener(Activity activity, PayListener listener);

    void login(Activity activity, JSONObject params);

    void logout(Activity activity, JSONObject params);

    void pay(Activity activity, String orderId, JSONObject info);

    /**
     * requestID is the cbid that SDKProxy.jsonAsyncCall received, passed on unchanged.
     */
    void jsonAsyncCall(String type, int requestID, String jsonString, byte[] chunk);

    /**
     * The returned string goes straight back to the caller of SDKProxy.jsonSyncCall.
     */
    String jsonSyncCall(String type, String jsonString, byte[] chunk);

    void jsonCast(String type, String jsonString, byte[] chunk);
}
