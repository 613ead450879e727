/*
 * Receives a payment outcome for a game order id; failure is either fail or cancel.
 */
package com.torbenix.unisdk;

import org.json.JSONObject;

public interface PayListener {
    enum PAY_ERROR {
        PAY_FAIL, PAY_CANCEL
    }

    void onSuccess(String channel, String cpOrderID, JSONObject ext);

    void onFailure(String channel, String cpOrderID, PAY_ERROR errorCode, String msg, JSONObject ext);
}
