package com.obvanix.pd.common;

import org.json.JSONObject;

/**
 * Reads what a "certification needed" reply asks of the real-name screen.
 */
public class CertificationHelper {
    /** The reply's certification_flag, or "" when it has none. */
    public static String getCertificationFlag(JSONObject info) {
        return info == null ? "" : info.optString("certification_flag");
    }
}
