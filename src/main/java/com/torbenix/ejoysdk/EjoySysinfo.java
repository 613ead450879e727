/*
 * Reads device facts from the Android context that EjoySDK holds and returns each set as a new
 * JSONObject; openUrl instead hands a url to whatever activity views it. A JSONException while
 * filling an object is only printed, and the object filled so far is still returned. Of the
 * (params, chunk) methods, only openUrl reads params, taking its "url"; getScreen, getOpenGLInfo
 * and idfa ignore both arguments.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts for SYSINFO_* calls, and SYSINFO_OPEN_URL.
 */
public class EjoySysinfo {

    /** {"width","height"} in pixels, {"density"} (scale) and {"dpi"}. */
    public static JSONObject getScreen(JSONObject params, byte[] chunk) {
        // density is the scale against the 160 dpi baseline, so a densityDpi of 480 reports a
        // density of 3.0.
        DisplayMetrics dm = EjoySDK.getInstance().getCtx().getResources().getDisplayMetrics();
        JSONObject ret = new JSONObject();
        try {
            ret.put("width", dm.widthPixels);
            ret.put("height", dm.heightPixels);
            ret.put("density", dm.density);
            ret.put("dpi", dm.densityDpi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /** ActivityManager.MemoryInfo in bytes: {"total","avail","threshold","low"}. */
    public static JSONObject getMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills mi in place, so the values are a snapshot taken at this call.
        activityManager(context).getMemoryInfo(mi);
        JSONObject ret = new JSONObject();
        try {
            ret.put("total", mi.totalMem);
            ret.put("avail", mi.availMem);
            ret.put("threshold", mi.threshold);
            ret.put("low", mi.lowMemory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /** {"version": the GL ES version the device supports, e.g. "3.0"}. */
    public static JSONObject getOpenGLInfo(JSONObject params, byte[] chunk) {
        String version = activityManager(EjoySDK.getInstance().getCtx()).getDeviceConfigurationInfo().getGlEsVersion();
        return put(new JSONObject(), "version", version);
    }

    /** {"idfa": ANDROID_ID}; absent when the device has none. */
    public static JSONObject idfa(JSONObject params, byte[] chunk) {
        String id = Settings.Secure.getString(EjoySDK.getInstance().getCtx().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString gives null when ANDROID_ID is unset, and JSONObject.put with a
        // null value removes the key, so that case returns {}.
        return put(new JSONObject(), "idfa", id);
    }

    public static void openUrl(JSONObject params, byte[] chunk) {
        Activity ctx = EjoySDK.getInstance().getCtx();
        try {
            // ctx is an Activity, so no FLAG_ACTIVITY_NEW_TASK is needed; a url that no installed
            // app can view ends in the catch below, and the caller gets no error back.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(params.optString("url"))));
        } catch (ActivityNotFoundException e) {
            Log.d("ejoysdk", "no activity for url " + params.optString("url"));
        }
    }

    private static ActivityManager activityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Shared by getOpenGLInfo and idfa; a null value leaves the key out instead of storing
     * JSONObject.NULL.
     */
    private static JSONObject put(JSONObject obj, String key, String value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
