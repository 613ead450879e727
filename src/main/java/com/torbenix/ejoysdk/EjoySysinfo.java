package com.torbenix.ejoysdk;

import android.content.Context;

import org.json.JSONObject;

public class EjoySysinfo { // SKELETON
    public static JSONObject getScreen(JSONObject params, byte[] chunk) { return null; }
    public static JSONObject getMemory(Context context) { return null; }
    public static JSONObject getOpenGLInfo(JSONObject params, byte[] chunk) { return null; }
    public static JSONObject idfa(JSONObject params, byte[] chunk) { return null; }
    public static void openUrl(JSONObject params, byte[] chunk) { }
}
