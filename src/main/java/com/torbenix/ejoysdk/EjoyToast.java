package com.torbenix.ejoysdk;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * TOAST_OPEN: a short Toast of params' "text".
 */
public class EjoyToast {

    public static void open(JSONObject params, byte[] chunk) {
        Toast.makeText(EjoySDK.getInstance().getCtx(), params.optString("text"), Toast.LENGTH_SHORT).show();
    }
}
