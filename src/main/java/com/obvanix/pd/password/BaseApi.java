/*
 * Each public method pairs send with a different reply listener, so the caller's RequestCallback
 * receives the outcome in a different shape: an ApiResult, the raw text, a JSONObject, the JSON
 * array as text, or a bare 200 with no data. All requests share one lazily created queue. The
 * error listeners report code 404 for any Volley error, so a timeout or an HTTP 500 also arrives
 * as 404. Some listeners also toast the error, others only pass it to onFailed.
 */
package com.obvanix.pd.password;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.ToastUtil;
import com.obvanix.pd.common.ValidateUtils;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

import java.util.Map;

/**
 * Form POSTs to the PD server through one Volley queue. Each kind of request pairs the listeners
 * below that parse its reply; every call runs callback.onStart() before queuing. Replies are
 * delivered on the main looper.
 */
public class BaseApi {
    /**
     * Created on first use and kept for the life of the process; every request method shares it.
     */
    private static RequestQueue queue;

    private static RequestQueue getQueue(Context context) {
        if (queue == null) {
            // The static field holds the application context rather than the caller's, so a kept
            // queue does not hold on to the activity that sent the first request.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    private static void send(Context context, String url, Map<String, ?> params, RequestCallback callback,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // onStart runs on the caller's thread before queuing, so any progress view it shows is up
        // before a reply can arrive.
        callback.onStart();
        getQueue(context).add(new PostFormRequest(url, params, listener, errorListener));
    }

    /** {"status","info","data"} reply as ApiResult; errors toast. */
    public static void request(Context context, String url, Map<String, Object> params, RequestCallback callback) {
        // Differs from postRequest only in the map's value type; both parse the reply as ApiResult
        // and toast on failure.
        send(context, url, params, callback, new ApiResultListener(callback, context), new ConnectErrorListener(callback, context));
    }

    /** {"status","info","data"} reply as ApiResult, string parameters. */
    public static void postRequest(Context context, String url, Map<String, String> params, RequestCallback callback) {
        send(context, url, params, callback, new ApiResultListener(callback, context), new ConnectErrorListener(callback, context));
    }

    /** The raw reply text. */
    public static void post(Context context, String url, Map<String, Object> params, RequestCallback callback) {
        // Failures here are neither toasted nor logged, only passed to onFailed.
        send(context, url, params, callback, new RawTextListener(callback), new QuietErrorListener(callback));
    }

    /** A plain JSON object reply. */
    public static void requestJson(Context context, String url, Map<String, Object> params, RequestCallback callback) {
        send(context, url, params, callback, new JsonReplyListener(callback, context), new ConnectErrorListener(callback, context));
    }

    /** {"success":1,"data":[...]} reply: the array as text. */
    public static void requestList(Context context, String url, Map<String, Object> params, RequestCallback callback) {
        // Transport errors here are logged but not toasted.
        send(context, url, params, callback, new ListReplyListener(callback), new LoggedErrorListener(callback));
    }

    /** Fire-and-forget: any reply is success 200. */
    public static void sendEvent(Context context, String url, Map<String, Object> params, RequestCallback callback) {
        // The reply body is never read; onSuccess gets 200 and null data.
        send(context, url, params, callback, new AnyReplyListener(callback), new QuietErrorListener(callback));
    }

    private static final class AnyReplyListener implements Response.Listener<String> {
        final RequestCallback callback;

        AnyReplyListener(RequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(String response) {
            callback.onSuccess(200, null);
        }
    }

    private static final class ConnectErrorListener implements Response.ErrorListener {
        final RequestCallback callback;
        final Context context;

        ConnectErrorListener(RequestCallback callback, Context context) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            PDLog.e(error);
            // 404 stands for every transport error here, not only not-found.
            callback.onFailed(404, error.toString(), null);
            ToastUtil.show(context, context.getString(ResIdUtil.getStringId("pd_sdk_error_connect_net")));
        }
    }

    private static final class QuietErrorListener implements Response.ErrorListener {
        final RequestCallback callback;

        QuietErrorListener(RequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            callback.onFailed(404, error.toString(), null);
        }
    }

    private static final class ApiResultListener implements Response.Listener<String> {
        final RequestCallback callback;
        final Context context;

        ApiResultListener(RequestCallback callback, Context context) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void onResponse(String response) {
            try {
                PDLog.d("Response:" + response);
                JSONObject json = new JSONObject(response);
                ApiResult result = new ApiResult();
                // getInt and getJSONObject throw on a missing or mistyped field, so a reply
                // without status, info or data goes to the catch and reports -2.
                result.setStatus(json.getInt("status"));
                result.setInfo(json.getInt("info"));
                result.setData(json.getJSONObject("data"));
                // Success is decided by info, not status: for example
                // {"status":0,"info":1,"data":{}} reaches onSuccess.
                if (result.getInfo() == 1) {
                    callback.onSuccess(200, result);
                } else {
                    // The status picks the message; for example status 1002 shows
                    // pd_sdk_status_1002 when that string exists, and otherwise
                    // pd_sdk_error_toast_other.
                    String message = context.getString(ValidateUtils.getErrorMessageId(result.getStatus()));
                    ToastUtil.show(context, message);
                    // The reply's data goes along, so the caller can read extra fields of a
                    // refusal.
                    callback.onFailed(result.getStatus(), message, result.getData());
                    PDLog.e(result.getStatus());
                }
            } catch (Exception e) {
                // -2 marks a reply that could not be read as the expected JSON.
                callback.onFailed(-2, "解析Json异常", null);
                ToastUtil.show(context, context.getString(ResIdUtil.getStringId("pd_sdk_getjson_error")));
                PDLog.e(e);
            }
        }
    }

    private static final class RawTextListener implements Response.Listener<String> {
        final RequestCallback callback;

        RawTextListener(RequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(String response) {
            callback.onSuccess(200, response);
        }
    }

    private static final class ListReplyListener implements Response.Listener<String> {
        final RequestCallback callback;

        ListReplyListener(RequestCallback callback) {
            this.callback = callback;
        }

        /**
         * Success requires success == 1; the data array is re-serialised to a string. Other values
         * report onFailed with status 200, and parse errors report 404. An exception thrown from
         * onSuccess is only logged, so no onFailed follows a success.
         */
        @Override
        public void onResponse(String response) {
            boolean parsed = false;
            try {
                PDLog.d("Response:" + response);
                JSONObject json = new JSONObject(response);
                // For example {"success":1,"data":[{"id":1}]} gives onSuccess the string
                // [{"id":1}]; a reply with success 1 but no data array throws before parsed is set
                // and reports 404.
                if (json.getInt("success") == 1) {
                    String list = json.getJSONArray("data").toString();
                    parsed = true;
                    callback.onSuccess(200, list);
                } else {
                    callback.onFailed(200, "请求解析失败", null);
                }
            } catch (Exception e) {
                if (!parsed) {
                    callback.onFailed(404, "请求失败请稍后再试", null);
                }
                PDLog.e(e);
            }
        }
    }

    private static final class LoggedErrorListener implements Response.ErrorListener {
        final RequestCallback callback;

        LoggedErrorListener(RequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            PDLog.e(error);
            callback.onFailed(404, error.toString(), null);
        }
    }

    private static final class JsonReplyListener implements Response.Listener<String> {
        final RequestCallback callback;
        final Context context;

        JsonReplyListener(RequestCallback callback, Context context) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void onResponse(String response) {
            try {
                PDLog.d("Response:" + response);
                JSONObject json = new JSONObject(response);
                // The whole object goes to onSuccess with no status check, so a JSON error reply
                // from the server also arrives as success.
                callback.onSuccess(200, json);
            } catch (Exception e) {
                // Reached when the body is not a JSON object, such as an HTML error page; the
                // toast is the network message.
                callback.onFailed(404, "请求失败请稍后再试", null);
                ToastUtil.show(context, context.getString(ResIdUtil.getStringId("pd_sdk_error_connect_net")));
                PDLog.e(e);
            }
        }
    }
}
