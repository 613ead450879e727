/*
 * Shared callback for init results, async call answers and channel events from adapters.
 */
package com.torbenix.unisdk;

public interface InitCallback {
    void onInitSuccess();

    void onInitFailure(String msg);

    void onAsyncCallResult(String channel, String type, int cbid, String res, byte[] chunk);

    void onEvent(String channel, String type, String body, byte[] chunk);
}
