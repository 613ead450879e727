package com.torbenix.ejoysdk;

import org.json.JSONObject;

public class EjoyModal { // SKELETON
    public static void open(int cbid, JSONObject params, byte[] chunk) { }
}
