package com.torbenix.ejoysdk;

import org.json.JSONObject;

public class EjoyToast { // SKELETON
    public static void open(JSONObject params, byte[] chunk) { }
}
