package com.torbenix.ejoysdk;

import org.json.JSONObject;

public class EjoyTimer { // SKELETON
    public static void once(int cbid, JSONObject params, byte[] chunk) { }
}
