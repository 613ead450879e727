package com.torbenix.ejoysdk;

import org.json.JSONObject;

public class EjoyWebView { // SKELETON
    public static JSONObject isOpened(JSONObject params, byte[] chunk) { return null; }
    public static void open(JSONObject params, byte[] chunk) { }
    public static void close(JSONObject params, byte[] chunk) { }
}
