/*
 * Runs HTTP requests for Lua callers and answers each one through LuaCall.onAsyncCallResponse
 * under its cbid. get and post start a thread that passes the url, params and body to the shared
 * client. ResponseHandler collects the status, headers and body in processResponse and sends them
 * in onFinish; onFailure sends the failure object instead. addCert passes a certificate to the
 * same client and answers only with succ.
 */
package com.torbenix.ejoysdk;

import android.util.Log;

import com.torbenix.ejoysdk.http.AddCAHandler;
import com.torbenix.ejoysdk.http.HttpClient;
import com.torbenix.ejoysdk.http.HttpRequestMethod;
import com.torbenix.ejoysdk.http.HttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP_GET / HTTP_POST / HTTP_ADD_CERT. Each request runs on its own thread and is answered once
 * under its cbid: {"succ":true,"status","headers"} with the body as chunk, or {"succ":false,
 * "message"} when no response came.
 */
public class EjoyHttp {
    private static final String TAG = "ejoysdkHttp";

    private static class EjoyHttpClient extends HttpClient {
    }

    private static final HttpClient client = new EjoyHttpClient();

    public static void addCert(final int cbid, JSONObject params, byte[] chunk) {
        // The certificate bytes arrive in chunk and its name in params "name"; a missing name
        // becomes an empty string.
        client.addCert(params.optString("name"), chunk, new AddCAHandler() {
            @Override
            public void onSuccess() {
                answer(cbid, true);
            }

            @Override
            public void onFailure() {
                answer(cbid, false);
            }
        });
    }

    public static void get(int cbid, JSONObject params, byte[] chunk) {
        // A GET sends no body, so chunk is ignored.
        request(HttpRequestMethod.GET, cbid, params, null);
    }

    public static void post(int cbid, JSONObject params, byte[] chunk) {
        // A POST always sends a body: an empty array when chunk is null.
        request(HttpRequestMethod.POST, cbid, params, chunk == null ? new byte[0] : chunk);
    }

    private static void answer(int cbid, boolean succ) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("succ", succ);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCall.onAsyncCallResponse(cbid, ret, null);
    }

    private static void request(final HttpRequestMethod method, final int cbid, final JSONObject params, final byte[] content) {
        final String url = params.optString("url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each request gets a new handler that holds only its own result, so concurrent
                // requests share no response state.
                ResponseHandler handler = new ResponseHandler(cbid);
                try {
                    client.request(method, url, params, content, handler);
                } catch (RuntimeException e) {
                    // e.g. a URL that is neither http nor https: still answered
                    handler.onFailure(e);
                }
            }
        }).start();
    }

    private static class ResponseHandler implements HttpResponseHandler {
        private final int cbid;
        private final JSONObject ret = new JSONObject();
        private byte[] body;

        ResponseHandler(int cbid) {
            this.cbid = cbid;
        }

        @Override
        public void onStart(HttpURLConnection connection) {
        }

        @Override
        public void processResponse(HttpURLConnection connection) throws IOException {
            int status = connection.getResponseCode();
            JSONObject headers = new JSONObject();
            try {
                for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
                    // HttpURLConnection lists the status line under a null key, which is skipped.
                    if (h.getKey() != null) {
                        // Repeated headers are joined, e.g. two Set-Cookie values "a=1" and "b=2"
                        // become "a=1, b=2".
                        headers.put(h.getKey(), String.join(", ", h.getValue()));
                    }
                }
                ret.put("succ", true);
                // succ only means a response arrived: a 404 still gives succ true, with 404 in
                // status.
                ret.put("status", status);
                ret.put("headers", headers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Error statuses (4xx, 5xx) bring their body on the error stream.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            // A response with no body yields a zero-length array, not null.
            body = out.toByteArray();
        }

        @Override
        public void onFinish(HttpURLConnection connection) {
            LuaCall.onAsyncCallResponse(cbid, ret, body);
        }

        @Override
        public void onFailure(Throwable t) {
            Log.d(TAG, "request failed: " + t);
            JSONObject err = new JSONObject();
            try {
                err.put("succ", false);
                // String.valueOf turns a null message into the text "null", because putting null
                // into a JSONObject would remove the key.
                err.put("message", String.valueOf(t.getMessage()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LuaCall.onAsyncCallResponse(cbid, err, null);
        }
    }
}
