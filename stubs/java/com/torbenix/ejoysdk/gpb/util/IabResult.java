/*
 * Stand-in for the in-app billing helper's result (Google's billing sample IabResult): a response
 * code (0 = OK) and its message.
 */
package com.torbenix.ejoysdk.gpb.util;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isFailure() {
        return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
