/*
 * Stand-in for the in-app billing helper's result: a response code (0 = OK) and its message.
 */
package com.torbenix.ejoysdk.gpb.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFailure() {
        return response != IabHelper.RESULT_OK;
    }
}
