package com.torbenix.ejoysdk;

import org.json.JSONObject;

public class EjoyUtils { // SKELETON
    public static JSONObject getKey(JSONObject params, byte[] chunk) { return null; }
    public static void setKey(JSONObject params, byte[] chunk) { }
    public static void deleteKey(JSONObject params, byte[] chunk) { }
    public static void clearData(JSONObject params, byte[] chunk) { }
}
