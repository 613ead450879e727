/*
 * Result callback with no payload: either success or failure.
 */
package com.torbenix.ejoysdk.http;

public interface AddCAHandler {
    void onSuccess();

    void onFailure();
}
