package com.obvanix.pd.password;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Form POSTs to the PD server through one Volley queue. Each kind of request pairs the listeners
 * BaseApi$N that parse its reply; every call runs callback.onStart() before queuing. Replies are
 * delivered on the main looper.
 */
public class BaseApi {
    private static RequestQueue queue;

    private static RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    private static void send(Context context, String url, Map<String, ?> params, RequestCallback callback,
                             Response.Listener listener, Response.ErrorListener errorListener) {
        callback.onStart();
        getQueue(context).add(new PostFormRequest(url, params, listener, errorListener));
    }

    /** {"status","info","data"} reply as ApiResult; errors toast. */
    public static void request(Context context, String url, Map<String, Object> params, RequestCallback callback) {
        send(context, url, params, callback, new BaseApi$4(callback, context), new BaseApi$5(callback, context));
    }

    /** {"status","info","data"} reply as ApiResult, string parameters. */
    public static void postRequest(Context context, String url, Map<String, String> params, RequestCallback callback) {
        send(context, url, params, callback, new BaseApi$4(callback, context), new BaseApi$2(callback, context));
    }

    /** The raw reply text. */
    public static void post(Context context, String url, Map<String, Object> params, RequestCallback callback) {
        send(context, url, params, callback, new BaseApi$6(callback), new BaseApi$3(callback));
    }

    /** A plain JSON object reply. */
    public static void requestJson(Context context, String url, Map<String, Object> params, RequestCallback callback) {
        send(context, url, params, callback, new BaseApi$10(callback, context), new BaseApi$7(callback, context));
    }

    /** {"success":1,"data":[...]} reply: the array as text. */
    public static void requestList(Context context, String url, Map<String, Object> params, RequestCallback callback) {
        send(context, url, params, callback, new BaseApi$8(callback), new BaseApi$9(callback));
    }

    /** Fire-and-forget: any reply is success 200. */
    public static void sendEvent(Context context, String url, Map<String, Object> params, RequestCallback callback) {
        send(context, url, params, callback, new BaseApi$1(callback), new BaseApi$3(callback));
    }
}
