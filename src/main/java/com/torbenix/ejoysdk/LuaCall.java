/*
 * Dispatches calls that arrive as a call-type string, JSON text and a byte chunk to the SDK's
 * feature classes, and sends results back through EjoySDK.onLuaCallback. async_call queues the
 * handler on the UI thread and passes along a callback id for later replies. sync_call runs on the
 * caller's thread and returns the handler's JSON as text. invoke runs some fire-and-forget types
 * inline and hands every other type to uiInvoke, which runs on the UI thread. The unisdk helpers
 * strip routing keys and forward the remaining JSON to SDKProxy, and the send methods wrap
 * outgoing events under fixed tags such as "ASYNC_CALL", "WEBVIEW_EVENT" and "GPB_EVENT".
 */
package com.torbenix.ejoysdk;

import android.util.Log;

import com.torbenix.unisdk.SDKProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaCall {

    /**
     * Malformed JSON is logged and dropped, so no reply is ever sent for that cbid. An unknown
     * type is only logged once it reaches the UI thread.
     */
    public static void async_call(String call_type, int cbid, String json, byte[] chunk) {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(json);
        } catch (JSONException e) {
            Log.d("ejoysdk", "async call json error " + json);
            return;
        }

        // The Runnable captures the parsed params along with cbid and chunk; the handler runs
        // later, and the caller returns without waiting.
        final JSONObject params = jobj;
        Runnable callFunc = new Runnable() {
            @Override
            public void run() {
                switch (call_type) {
                    case "HTTP_ADD_CERT":
                        EjoyHttp.addCert(cbid, params, chunk);
                        break;
                    case "HTTP_GET":
                        EjoyHttp.get(cbid, params, chunk);
                        break;
                    case "HTTP_POST":
                        EjoyHttp.post(cbid, params, chunk);
                        break;
                    case "MODAL_OPEN":
                        EjoyModal.open(cbid, params, chunk);
                        break;
                    case "TIMER_ONCE":
                        Log.d("TIMER_ONCE",json);
                        EjoyTimer.once(cbid, params, chunk);
                        break;
                    case "MEDIA_START_RECORD":
                        Log.d("MEDIA_START_RECORD",json);
                        EJoyMedia.startRecord(EjoySDK.getInstance().getCtx(), cbid, params, chunk);
                        break;
                    case "MEDIA_STOP_RECORD":
                        Log.d("MEDIA_STOP_RECORD",json);
                        EJoyMedia.stopRecord(EjoySDK.getInstance().getCtx(), cbid, params, chunk);
                        break;
                    case "MEDIA_START_PLAY":
                        Log.d("MEDIA_START_PLAY",json);
                        EJoyMedia.startPlay(cbid, params, chunk);
                        break;
                    case "MEDIA_STOP_PLAY":
                        Log.d("MEDIA_STOP_PLAY",json);
                        EJoyMedia.stopPlay(cbid, params, chunk);
                        break;
                    case "MEDIA_DELETE":
                        Log.d("MEDIA_DELETE",json);
                        EJoyMedia.delete(cbid, params, chunk);
                        break;
                    case "UNISDK_ASYNC_CALL":
                        Log.d("UNISDK_ASYNC_CALL",json);
                        unisdkAsyncCall(cbid, params, chunk);
                        break;
                    default:
                        Log.d("ejoysdk", "async call type " + call_type + "not found");
                        break;
                }
            }
        };
        // Every async handler runs on the UI thread of EjoySDK's Activity, and replies arrive
        // later through onAsyncCallResponse with the same cbid.
        EjoySDK.getInstance().getCtx().runOnUiThread(callFunc);
    }

    /**
     * Returns null for bad JSON, for an unknown type, and when the handler itself returns null, so
     * the caller cannot tell these cases apart.
     */
    public static String sync_call(String call_type, String json, byte[] chunk) {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(json);
        } catch (JSONException e) {
            Log.d("ejoysdk", "sync call json error " + json);
            return null;
        }

        JSONObject params = jobj;
        JSONObject ret = null;
        switch (call_type) {
            case "SYSINFO_SCREEN":
                ret = EjoySysinfo.getScreen(params, chunk);
                break;
            case "SYSINFO_MEMORY":
                ret = EjoySysinfo.getMemory(EjoySDK.getInstance().getCtx());
                break;
            case "SYSINFO_OPENGL":
                ret = EjoySysinfo.getOpenGLInfo(params, chunk);
                break;
            case "KEYSTORE_GET":
                ret = EjoyUtils.getKey(params, chunk);
                break;
            case "WEBVIEW_IS_OPENED":
                ret = EjoyWebView.isOpened(params, chunk);
                break;
            case "SYSINFO_IDFA":
                ret = EjoySysinfo.idfa(params, chunk);
                break;
            case "UNISDK_GET_ABILITY":
                ret = unisdkAbility(params, chunk);
                break;
            case "UNISDK_SYNC_CALL":
                Log.d("UNISDK_SYNC_CALL",json);
                ret = unisdkSyncCall(params, chunk);
                break;
            case "GPB_CAN_BUY":
                // Ignores params and reports whether billing setup has finished, e.g.
                // {"canBuy":"false"} before GPB_INIT succeeds.
                ret = GooglePlayBilling.getInstance().canBuy();
                break;
            case "MEDIA_RECORD_DIR":
                Log.d("MEDIA_RECORD_DIR",json);
                ret = EJoyMedia.get_record_dir();
                break;
            default:
                Log.d("ejoysdk", "sync call type " + call_type + "not found");
                return null;
        }
        String sJson = null;
        if (ret != null) {
            sJson = ret.toString();
        }
        return sJson;
    }

    /**
     * Types handled here run on the caller's thread; any other type, including all GPB_* and
     * UNISDK_* operations, goes to uiInvoke.
     */
    public static void invoke(String call_type, String json, byte[] chunk) {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(json);
        } catch (JSONException e) {
            Log.d("ejoysdk", "invoke json error " + json);
            return;
        }

        JSONObject params = jobj;
        switch (call_type) {
            case "KEYSTORE_SET":
                EjoyUtils.setKey(params, chunk);
                break;
            case "KEYSTORE_DELETE":
                EjoyUtils.deleteKey(params, chunk);
                break;
            case "KEYSTORE_CLEAR":
                EjoyUtils.clearData(params, chunk);
                break;
            case "LOG_PARAMS":
                Log.d("ejoysdk", "log params" + params.toString());
                break;
            case "GOTO_APPLICATION_SETTINGS":
                EjoyPermissionHelper.gotoAppSettings(EjoySDK.getInstance().getCtx());
                break;
            default:
                uiInvoke(call_type, params, chunk);
                return;
        }
    }

    /**
     * An unknown type is only logged here, on the UI thread, and the caller gets nothing back.
     */
    private static void uiInvoke(String call_type, JSONObject params, byte[] chunk) {
        Runnable callFunc = new Runnable() {
            @Override
            public void run() {
                switch (call_type) {
                    case "WEBVIEW_OPEN":
                        EjoyWebView.open(params, chunk);
                        break;
                    case "WEBVIEW_CLOSE":
                        EjoyWebView.close(params, chunk);
                        break;
                    case "TOAST_OPEN":
                        EjoyToast.open(params, chunk);
                        break;
                    case "SYSINFO_OPEN_URL":
                        EjoySysinfo.openUrl(params, chunk);
                        break;
                    case "UNISDK_LOGIN":
                        unisdkLogin(params, chunk);
                        break;
                    case "UNISDK_LOGOUT":
                        unisdkLogout(params, chunk);
                        break;
                    case "UNISDK_PAY":
                        unisdkPay(params, chunk);
                        break;
                    case "UNISDK_CAST":
                        unisdkCast(params, chunk);
                        break;
                    case "GPB_INIT":
                        // Running billing calls on the UI thread lets IabHelper start setup and
                        // purchase flows from the Activity.
                        GooglePlayBilling.getInstance().init(params);
                        break;
                    case "GPB_PURCHASE":
                        GooglePlayBilling.getInstance().purchase(params);
                        break;
                    case "GPB_QUERY":
                        GooglePlayBilling.getInstance().query();
                        break;
                    case "GPB_CONSUME":
                        GooglePlayBilling.getInstance().consume(params);
                        break;
                    default:
                        Log.d("ejoysdk", "invoke type " + call_type + "not found");
                        break;
                }
            }
        };
        EjoySDK.getInstance().getCtx().runOnUiThread(callFunc);
    }

    public static EjoySDK.LuaCallbackAction tick() {
        return EjoySDK.getInstance().pollAction();
    }

    /**
     * The JSON object is serialised to text before being handed to EjoySDK, tagged "ASYNC_CALL"
     * with the original cbid.
     */
    public static void onAsyncCallResponse(int cbid, JSONObject jobj, byte[] chunk) {
        String json = jobj.toString();
        EjoySDK.getInstance().onLuaCallback("ASYNC_CALL", cbid, json, chunk);
    }

    public static void sendWebViewEvent(int cbid, JSONObject jobj, byte[] chunk) {
        String json = jobj.toString();
        EjoySDK.getInstance().onLuaCallback("WEBVIEW_EVENT", cbid, json, chunk);
    }

    /**
     * The billing event code travels in the cbid slot, so the receiver tells billing events apart
     * by that number rather than by a callback id.
     */
    public static void sendGooglePlayBillingEvent(int cbid, JSONObject jobj, byte[] chunk) {
        String json = jobj.toString();
        EjoySDK.getInstance().onLuaCallback("GPB_EVENT", cbid, json, chunk);
    }

    /**
     * Needs "channel" and a "params" object; if either is missing, getString or getJSONObject
     * throws and the login is skipped with only a stack trace.
     */
    private static void unisdkLogin(JSONObject params, byte[] chunk) {
        try {
            String chn = params.getString("channel");
            JSONObject args = params.getJSONObject("params");
            SDKProxy.getInstance().login(chn, EjoySDK.getInstance().getCtx(), args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void unisdkLogout(JSONObject params, byte[] chunk) {
        try {
            String chn = params.getString("channel");
            // Logout forwards no extra arguments.
            SDKProxy.getInstance().logout(chn, EjoySDK.getInstance().getCtx(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs "channel", "orderId" and a "params" object; if any is missing, the whole payment call
     * is skipped.
     */
    private static void unisdkPay(JSONObject params, byte[] chunk) {
        try {
            String chn = params.getString("channel");
            String orderId = params.getString("orderId");
            JSONObject args = params.getJSONObject("params");
            SDKProxy.getInstance().pay(chn, EjoySDK.getInstance().getCtx(), orderId, args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {"sdks":[...]} listing the SDKs for the named ability. An unknown ability name makes
     * valueOf throw IllegalArgumentException, and a missing name makes getString throw, so the
     * result is {} with no "sdks" key.
     */
    private static JSONObject unisdkAbility(JSONObject params, byte[] chunk) {
        JSONObject ret = new JSONObject();
        try {
            String ability_name = params.getString("ability");
            SDKProxy.SDKAbility ability = SDKProxy.SDKAbility.valueOf(ability_name);
            ArrayList<String> sdks = SDKProxy.getInstance().getSDKByAbility(ability);
            JSONArray sdkList = new JSONArray();
            if (sdks != null) {
                for (String sdk : sdks) {
                    sdkList.put(sdk);
                }
            }
            ret.put("sdks", sdkList);
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Strips the routing keys and forwards the rest, e.g. {"channel":"c","type":"t","x":1} sends
     * "{\"x\":1}" to channel c. This changes the caller's params object, and a missing key
     * silently drops the call.
     */
    private static void unisdkAsyncCall(int cbId, JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String callType = params.getString("type");
            params.remove("channel");
            params.remove("type");
            SDKProxy.getInstance().jsonAsyncCall(channel, callType, cbId, params.toString(), chunk);
        } catch (JSONException e) {
        }
    }

    /**
     * Returns null when "channel" or "type" is missing, when SDKProxy returns null, or when its
     * reply is not a JSON object.
     */
    private static JSONObject unisdkSyncCall(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String callType = params.getString("type");
            params.remove("channel");
            params.remove("type");
            String ret = SDKProxy.getInstance().jsonSyncCall(channel, callType, params.toString(), chunk);
            if (ret != null) {
                return new JSONObject(ret);
            }
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Fire-and-forget form of the same strip-and-forward step, with no callback id and no result.
     */
    private static void unisdkCast(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String callType = params.getString("type");
            params.remove("channel");
            params.remove("type");
            SDKProxy.getInstance().jsonCast(channel, callType, params.toString(), chunk);
        } catch (JSONException e) {
        }
    }
}
