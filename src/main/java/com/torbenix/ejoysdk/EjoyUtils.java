package com.torbenix.ejoysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KEYSTORE_*: string values by "key" in the game's SharedPreferences. A call without "key" is
 * logged and does nothing (KEYSTORE_GET answers null).
 */
public class EjoyUtils {

    private static SharedPreferences prefs() {
        return EjoySDK.getInstance().getCtx().getSharedPreferences("ejoysdk_keystore", Context.MODE_PRIVATE);
    }

    /** {"value": the stored text}, or {} when nothing is stored under the key. */
    public static JSONObject getKey(JSONObject params, byte[] chunk) {
        try {
            return new JSONObject().put("value", prefs().getString(params.getString("key"), null));
        } catch (JSONException e) {
            Log.d("ejoysdk", "keystore get: " + e.getMessage());
            return null;
        }
    }

    public static void setKey(JSONObject params, byte[] chunk) {
        try {
            prefs().edit().putString(params.getString("key"), params.getString("value")).apply();
        } catch (JSONException e) {
            Log.d("ejoysdk", "keystore set: " + e.getMessage());
        }
    }

    public static void deleteKey(JSONObject params, byte[] chunk) {
        try {
            prefs().edit().remove(params.getString("key")).apply();
        } catch (JSONException e) {
            Log.d("ejoysdk", "keystore delete: " + e.getMessage());
        }
    }

    public static void clearData(JSONObject params, byte[] chunk) {
        prefs().edit().clear().apply();
    }
}
