package com.torbenix.ejoysdk;

import org.json.JSONObject;

public class EjoyHttp { // SKELETON
    public static void addCert(int cbid, JSONObject params, byte[] chunk) { }
    public static void get(int cbid, JSONObject params, byte[] chunk) { }
    public static void post(int cbid, JSONObject params, byte[] chunk) { }
}
