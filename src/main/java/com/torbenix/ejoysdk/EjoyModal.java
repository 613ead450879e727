package com.torbenix.ejoysdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MODAL_OPEN: an AlertDialog with params' title, message and up to three buttons (texts in
 * "buttons", default one "OK"). It cannot be cancelled; the button pressed answers the cbid as
 * {"button": index in "buttons"}.
 */
public class EjoyModal {

    public static void open(final int cbid, JSONObject params, byte[] chunk) {
        JSONArray buttons = params.optJSONArray("buttons");
        if (buttons == null || buttons.length() == 0) {
            buttons = new JSONArray().put("OK");
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject ret = new JSONObject();
                try {
                    // BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2), BUTTON_NEUTRAL (-3) -> 0, 1, 2.
                    ret.put("button", -1 - which);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LuaCall.onAsyncCallResponse(cbid, ret, null);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(EjoySDK.getInstance().getCtx())
                .setTitle(params.optString("title"))
                .setMessage(params.optString("message"))
                .setCancelable(false)
                .setPositiveButton(buttons.optString(0), listener);
        if (buttons.length() > 1) {
            builder.setNegativeButton(buttons.optString(1), listener);
        }
        if (buttons.length() > 2) {
            builder.setNeutralButton(buttons.optString(2), listener);
        }
        builder.show();
    }
}
