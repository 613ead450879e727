package com.torbenix.ejoysdk.http;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * What HttpClient reports about one request, in this order: onStart before the body is sent,
 * processResponse and onFinish after, or onFailure instead.
 */
public interface HttpResponseHandler {
    void onStart(HttpURLConnection connection);

    void processResponse(HttpURLConnection connection) throws IOException;

    void onFinish(HttpURLConnection connection);

    void onFailure(Throwable t);
}
