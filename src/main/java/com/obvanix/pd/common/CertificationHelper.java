package com.obvanix.pd.common;

import org.json.JSONObject;

public class CertificationHelper { // SKELETON
    public static String getCertificationFlag(JSONObject info) { return ""; }
}
