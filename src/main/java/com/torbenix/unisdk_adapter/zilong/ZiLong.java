/*
 * Bridges the game's generic SDK proxy interface to PdPlatformService and also serves as the
 * callback object that the service reports back to, since init passes `this` to it. Requests go
 * out through login, logout, pay, jsonAsyncCall, jsonSyncCall and jsonCast. Their outcomes return
 * later through onCommonResult as a JSON string carrying a numeric state_code, which is routed to
 * the init callback, the auth listener, the pay listener or an async-call result. The only state
 * shared between the request side and the result side is _lastCallbackMap, which ties each async
 * call type to the request id of its most recent call. init must run first because it creates both
 * the service and that map, and the listeners must be set before any login or pay result comes
 * back.
 */
package com.torbenix.unisdk_adapter.zilong;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.torbenix.unisdk.AuthListener;
import com.torbenix.unisdk.InitCallback;
import com.torbenix.unisdk.PayListener;
import com.torbenix.unisdk.SDKProxyInterface;
import com.torbenix.unisdk.UserInfo;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.PdPlatformService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZiLong implements SDKProxyInterface , OnGameHandleCallback {
    /**
     * Besides being the log tag, this value is returned as the SDK name, stored as the UserInfo
     * channel and passed as the first argument of every listener and init-callback call, so
     * changing it changes all of these together.
     */
    private String TAG = "ZILONG";

    private PdPlatformService _PDService;
    private InitCallback _initCB;
    private AuthListener _authListener;
    private PayListener _payListener;
    private Activity _activity;
    /**
     * Keyed by async call type; a new call of the same type overwrites the id, so if two calls of
     * one type are pending, every result for that type is answered under the later id.
     */
    private HashMap<String ,Integer> _lastCallbackMap;

    @Override
    public String getSDKName(){return TAG;}

    @Override
    public void init(Activity activity, JSONObject config, InitCallback initCallback) {
        // A second init replaces the service and clears every recorded request id.
        _PDService = new PdPlatformService();
        _lastCallbackMap = new HashMap<>();

        _initCB = initCallback;
        // init returns before initialization has finished; success or failure arrives later in
        // onCommonResult as state 400 or 401.
        _PDService.init(activity,true,this);
        _activity = activity;
    }

    @Override
    public void onCreate(Activity activity) {}

    @Override
    public void onStop(Activity activity) {
        _PDService.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        _PDService.onDestroy(activity);
    }

    @Override
    public void onResume(Activity activity) {
        _PDService.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        _PDService.onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        _PDService.onStart(activity);
    }
    @Override
    public void onRestart(Activity activity) {
        _PDService.onRestart(activity);
    }
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Only the intent is forwarded; the activity argument is dropped.
        _PDService.onNewIntent( intent);
    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int ResultCode, Intent data) {
        _PDService.onActivityResult(activity,requestCode,ResultCode,data);
    }
    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        _PDService.onConfigurationChanged(newConfig);
    }
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        _PDService.onSaveInstanceState(outState);
    }

    @Override
    public void setAuthListener(Activity activity, AuthListener listener) {
        // Read only inside onCommonResult; a login or logout result that arrives before this is
        // set throws a NullPointerException there, which the JSONException catch does not handle.
        _authListener = listener;
    }
    @Override
    public void setPayListener(Activity activity, PayListener listener) {
        // Used the same way for pay results, with the same need to be set before pay is called.
        _payListener = listener;
    }

    @Override
    public void login(Activity activity, JSONObject paramsObj) {
        try {
            // Without a string "nonce" the login is never started, and the auth listener is never
            // told about it because only this log entry records the failure.
            _PDService.login(paramsObj.getString("nonce"));
        } catch (JSONException e) {
            Log.e(TAG,"login params nonce missing!");
        }
    }
    @Override
    public void logout(Activity activity, JSONObject paramsObj) {
        // The logout outcome comes back as state 200, 201 or 202, which all produce onLogout.
        _PDService.logout("");
    }

    @Override
    public void pay(Activity activity, String orderId, JSONObject info) {
        // All six fields must be present with these types, or the whole payment is skipped with
        // one log line, for example {"name":"Gems","describe":"60
        // gems","amount":1,"product_id":"p1","register_id":"r1","money":6.0}.
        try {
            String goodsName = info.getString("name");
            String goodsDescribe = info.getString("describe");
            int goodsNumber = info.getInt("amount");
            String googdsId = info.getString("product_id");
            String goodsRegisterId = info.getString("register_id");
            double googdsPrice = info.getDouble("money");
            // The game's order id travels to the platform as the custom parameter, but it is not
            // handed back in the pay result.
            String customparams = orderId;
            _PDService.pay(goodsName,goodsDescribe,goodsNumber,googdsId,goodsRegisterId,googdsPrice,customparams);
        } catch (JSONException e) {
            Log.e(TAG,"pay params missing");
        }
    }

    /**
     * Each value is both a switch label here and the key under which _lastCallbackMap stores the
     * request id that asyncCallResult later answers, so the caller's type string must match it
     * exactly.
     */
    private final static String ASYNC_SHARE = "ASYNC_SHARE";
    private final static String ASYNC_EXIT = "ASYNC_EXIT";
    private final static String ASYNC_GET_PRODUCT_LIST = "ASYNC_GET_PRODUCT_LIST";
    private final static String ASYNC_SET_EXT_DATA = "ASYNC_SET_EXT_DATA";
    private final static String ASYNC_CALL_WEB_VIEW = "ASYNC_CALL_WEB_VIEW";
    private final static String ASYNC_INVESTIGATION = "ASYNC_INVESTIGATION";

    @Override
    public void jsonAsyncCall(String type, int requestID, String jsonString, byte[] chunk) {
        // The id is stored before parsing, so it is recorded even for unknown types or bad JSON.
        // For example, jsonAsyncCall("ASYNC_EXIT", 7, "{}", null) stores 7, and a later state 1103
        // reports result code 0 under id 7.
        _lastCallbackMap.put(type,requestID);

        try {
            // jsonString must be a JSON object even when a type needs no parameters, such as "{}";
            // otherwise the stack trace is printed, no service call is made and no result is sent.
            JSONObject json = new JSONObject(jsonString);
            switch (type) {
                case ASYNC_SHARE:
                    // get(...).toString() accepts either a nested object or a string, and a nested
                    // object is turned back into JSON text.
                    _PDService.doShare(json.get("share").toString());
                    break;
                case ASYNC_EXIT:
                    _PDService.exit();
                    break;
                case ASYNC_GET_PRODUCT_LIST:
                    _PDService.getProductsList();
                    break;
                case ASYNC_SET_EXT_DATA:
                    // The outcome arrives as state 1105 or 1106.
                    _PDService.doSetExtData(json.get("data").toString(),json.getString("data_type"));
                    break;
                case ASYNC_CALL_WEB_VIEW:
                    // All five keys are required, with the two flags as ints.
                    _PDService.callWebView(_activity, json.getString("title"),json.getInt("fullscreen_flag"),json.getInt("title_flag"),json.getString("action"), json.getString("customparams"));
                    break;
                case ASYNC_INVESTIGATION:
                    // The outcome arrives as state 1300 or 1301.
                    _PDService.WebInvestigation();
                    break;
                default:
                    Log.e(TAG,"unknown callType: " + type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These calls answer immediately with a JSON string of the form {"code":...,"body":...}
     * instead of going through onCommonResult.
     */
    private final static String SYNC_GET_DEVICE_ID = "SYNC_GET_DEVICE_ID";
    private static final String SYNC_GET_PUSH_TOKEN = "SYNC_GET_PUSH_TOKEN";
    private static final String SYNC_GET_API_AVAILABLE = "SYNC_GET_API_AVAILABLE";
    private static final String SYNC_GET_CHANNEL_ID = "SYNC_GET_CHANNEL_ID";

    @Override
    public String jsonSyncCall(String type, String jsonString, byte[] chunk) {
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONObject ret = new JSONObject();
            // Because the code is set before the switch, an unrecognised type still returns
            // {"code":200} with no body.
            ret.put("code", 200);
            switch (type) {
                case SYNC_GET_DEVICE_ID:
                    ret.put("body", _PDService.GetDeviceID());
                    break;
                case SYNC_GET_PUSH_TOKEN:
                    ret.put("body", _PDService.getPushToken());
                    break;
                case SYNC_GET_API_AVAILABLE:
                    // Needs an int "api" in the input; if it is missing, the reply is the code 500
                    // string below.
                    ret.put("body", _PDService.getApiAvailable(_activity,json.getInt("api")));
                    break;
                case SYNC_GET_CHANNEL_ID:
                    ret.put("body",  _PDService.getChannelID(_activity));
                    break;

            }
            return ret.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the input does not parse or a required key is missing.
        return "{\"code\": 500}";
    }

    /**
     * Casts are fire-and-forget: none of them records a request id or produces a result for the
     * caller.
     */
    private final static String CAST_GAME_STARTED = "CAST_GAME_STARTED";
    private final static String CAST_YSDK_FORUM = "CAST_YSDK_FORUM";
    private final static String CAST_GAME_EVENT = "CAST_GAME_EVENT";
    private final static String CAST_SHOW_USER_CENTER = "CAST_SHOW_USER_CENTER";
    private final static String CAST_CREATE_ROLE = "CAST_CREATE_ROLE";
    private final static String CAST_ROLE_LEVEL_UP = "CAST_ROLE_LEVEL_UP";
    private final static String CAST_GIFT_CODE = "CAST_GIFT_CODE";
    private final static String CAST_SHOW_CUSTOMER_SERVICE_WEB = "CAST_SHOW_CUSTOMER_SERVICE_WEB";
    private final static String CAST_ADD_LOCAL_NOTIFICATION = "CAST_ADD_LOCAL_NOTIFICATION";
    private final static String CAST_CLEAR_LOCAL_NOTIFICATION = "CAST_CLEAR_LOCAL_NOTIFICATION";

    /**
     * Same cast handling as the group above.
     */
    private final static String CAST_QQVIP = "CAST_QQVIP";

    @Override
    public void jsonCast(String type, String jsonString, byte[] chunk) {
        try {
            JSONObject json = new JSONObject(jsonString);
            switch (type) {
                case CAST_GAME_STARTED:
                    // All eleven keys are required. Balance and VipLevel are read as ints and
                    // RoleCreateTime as a long, and if any one fails, the call is skipped and only
                    // the log line in the catch reports it.
                    _PDService.gameStarted(json.getString("RoleId"),
                            json.getString("GameUid"),
                            json.getString("RoleLevel"),
                            json.getString("ServerId"),
                            json.getString("ServerName"),
                            json.getString("RoleName"),
                            json.getInt("Balance"),
                            json.getString("PartyName"),
                            json.getInt("VipLevel"),
                            json.getString("PushInfo"),
                            json.getLong("RoleCreateTime"));
                    break;
                case CAST_YSDK_FORUM:
                    // If a result comes back as 1105 or 1106, it is delivered under the id of the
                    // last ASYNC_SET_EXT_DATA call, if one was ever made.
                    _PDService.doSetExtData("","YsdkForum");
                    break;
                case CAST_GAME_EVENT:
                    // The remark may be any JSON value; it is forwarded as its text form.
                    _PDService.printGameEventLog(json.getString("event_id"),json.get("remark").toString());
                    break;
                case CAST_CREATE_ROLE:
                    // The whole cast payload is forwarded unchanged as the data, and only the type
                    // label differs between these three casts.
                    _PDService.doSetExtData(json.toString(),"CreateRole");
                    break;
                case CAST_ROLE_LEVEL_UP:
                    _PDService.doSetExtData(json.toString(),"RoleLevelUp");
                    break;
                case CAST_GIFT_CODE:
                    _PDService.doSetExtData(json.toString(),"GiftCode");
                    break;
                case CAST_SHOW_CUSTOMER_SERVICE_WEB:
                    _PDService.callCustomerServiceWeb(_activity);
                    break;
                case CAST_ADD_LOCAL_NOTIFICATION:
                    _PDService.addLocalNotification(
                            json.getString("title"),
                            json.getString("content"),
                            json.getString("date"),
                            json.getString("hour"),
                            json.getString("min"));
                    break;
                case CAST_CLEAR_LOCAL_NOTIFICATION:
                    Log.d("LR","clear local notifications!!!!!!!!!!!!!!");
                    _PDService.clearLocalNotifications();
                    break;
                case CAST_SHOW_USER_CENTER:
                    // Needs a boolean "show"; a missing key means nothing is called.
                    _PDService.showUserCenter(json.getBoolean("show"));
                    break;
                case CAST_QQVIP:
                    _PDService.doQQVIP(_activity);
                    // This switch has no default, so an unknown cast type is parsed and then
                    // silently ignored.
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG,"json cast: " + type + " json error");
        }
    }

    @Override
    public void onPlatformConfig(PlatformConfigAble platformConfigAble) {}
    @Override
    public void onCommonResult(String result){
        try {
            // The result must parse and carry an int state_code; otherwise only the error is
            // logged and no listener hears of it.
            JSONObject state = new JSONObject(result);
            JSONObject extInfo = new JSONObject();

            int state_code = state.getInt("state_code");
            Log.d("LR", "state code " + state_code + "  %% result : " + result);
            switch (state_code){
                //首次初始化成功
                case 400:
                    Log.d(TAG,"zilong loaded success");
                    _initCB.onInitSuccess();
                    break;
                //初始化失败
                case 401:
                    _initCB.onInitFailure("ZiLong Init Failed");
                    break;
                case 300:
                    Log.d(TAG,"zilong login succ");

                    // The token, data, opcode and channel_id are all required; if any is missing,
                    // login success is never reported.
                    UserInfo user = new UserInfo();
                    user.channel = TAG;
                    user.token = state.getString("token");

                    extInfo.put("data",state.get("data"));
                    extInfo.put("opcode",state.getString("opcode"));
                    extInfo.put("channel_id",state.getString("channel_id"));

                    _authListener.onLoginSuccess(user,extInfo);
                    break;
                case 301:
                    Log.d(TAG,"zilong login failed");
                    // For failure and cancel, the extra-info object stays empty and only the
                    // platform's message is passed on.
                    _authListener.onLoginFailure(TAG, AuthListener.AUTH_ERROR.AUTH_FAIL, state.getString("message"), extInfo);
                    break;
                case 302:
                    Log.d(TAG,"zilong login cancel");
                    _authListener.onLoginFailure(TAG, AuthListener.AUTH_ERROR.AUTH_CANCEL, state.getString("message"), extInfo);
                    break;
                // Three distinct logout codes are collapsed into one onLogout call with empty
                // extra info.
                case 200:
                case 201:
                case 202:
                    _authListener.onLogout(TAG,extInfo);
                    break;
                case 500:
                    Log.d(TAG,"zilong switch user succ");

                    // A user switch is reported as a named event through the init callback, not
                    // the auth listener, and the payload is sent as a JSON string with code 0 for
                    // success.
                    extInfo.put("code", 0);
                    extInfo.put("token",state.get("token"));
                    extInfo.put("data",state.get("data"));
                    extInfo.put("opcode",state.getString("opcode"));
                    extInfo.put("channel_id",state.getString("channel_id"));

                    _initCB.onEvent(TAG,EVT_SWITCH_USER_SUCC,extInfo.toString(),null);
                    break;
                case 501:
                    Log.d(TAG,"zilong switch user failed");

                    // Failure and cancel both carry code 500 and differ only in the event name.
                    extInfo.put("code", 500);
                    _initCB.onEvent(TAG,EVT_SWITCH_USER_FAIL,extInfo.toString(),null);
                    break;
                case 502:
                    Log.d(TAG,"zilong switch user cancel");

                    extInfo.put("code", 500);
                    _initCB.onEvent(TAG,EVT_SWITCH_USER_CANCEL,extInfo.toString(),null);
                    break;

                case 800:
                    extInfo.put("code", 0);
                    // The "data" field holds a JSON array encoded as a string, so it is parsed
                    // here. For example, "[{\"id\":\"p1\"}]" becomes the array body of the
                    // ASYNC_GET_PRODUCT_LIST result.
                    JSONArray product_list = new JSONArray(state.getString("data"));
                    extInfo.put("body",product_list);
                    asyncCallResult(ASYNC_GET_PRODUCT_LIST,extInfo);
                    break;
                case 801:
                    extInfo.put("code",500);
                    asyncCallResult(ASYNC_GET_PRODUCT_LIST,extInfo);
                    break;
                case 100:
                    // Success forwards an empty order id and empty extra info, so nothing from the
                    // platform's result reaches the pay listener.
                    _payListener.onSuccess(TAG,"",extInfo);
                    break;
                case 101:
                    Log.d(TAG,"zilong pay failed");
                    _payListener.onFailure(TAG, "", PayListener.PAY_ERROR.PAY_FAIL, state.getString("message"), extInfo);
                    break;
                case 102:
                    Log.d(TAG,"zilong pay cancel");
                    _payListener.onFailure(TAG, "", PayListener.PAY_ERROR.PAY_CANCEL, state.getString("message"), extInfo);
                    break;

                case 1103:
                    // The exit result echoes the platform's state code as its body, with code 0
                    // for 1103 and 500 for 1104.
                    extInfo.put("code",0);
                    extInfo.put("body",state.getInt("state_code"));
                    asyncCallResult(ASYNC_EXIT,extInfo);
                    break;

                case 1104:
                    extInfo.put("code",500);
                    extInfo.put("body",state.getInt("state_code"));
                    asyncCallResult(ASYNC_EXIT,extInfo);
                    break;

                case 1105:
                    extInfo.put("code",0);
                    extInfo.put("body",state.getInt("state_code"));
                    asyncCallResult(ASYNC_SET_EXT_DATA,extInfo);
                    break;
                case 1106:
                    extInfo.put("code",500);
                    extInfo.put("body",state.getInt("state_code"));
                    asyncCallResult(ASYNC_SET_EXT_DATA,extInfo);
                    break;

                // The share and web-view results use three result codes, 0, 500 and 300, taken
                // directly from the platform's three outcomes.
                case 1200:
                    extInfo.put("code",0);
                    extInfo.put("body",state.getInt("state_code"));
                    asyncCallResult(ASYNC_SHARE,extInfo);
                    break;
                case 1201:
                    extInfo.put("code",500);
                    extInfo.put("body",state.getInt("state_code"));
                    asyncCallResult(ASYNC_SHARE,extInfo);
                    break;
                case 1202:
                    extInfo.put("code",300);
                    extInfo.put("body",state.getInt("state_code"));
                    asyncCallResult(ASYNC_SHARE,extInfo);
                    break;
                case 1300:
                    extInfo.put("code",0);
                    asyncCallResult(ASYNC_INVESTIGATION,extInfo);
                    break;
                case 1301:
                    extInfo.put("code",500);
                    asyncCallResult(ASYNC_INVESTIGATION,extInfo);
                    break;

                case 1600:
                    extInfo.put("code",0);
                    asyncCallResult(ASYNC_CALL_WEB_VIEW,extInfo);
                    break;
                case 1601:
                    extInfo.put("code",500);
                    asyncCallResult(ASYNC_CALL_WEB_VIEW,extInfo);
                    break;
                case 1602:
                    extInfo.put("code",300);
                    asyncCallResult(ASYNC_CALL_WEB_VIEW,extInfo);
                    break;
            }
        } catch(JSONException e) {
            Log.e(TAG,e.toString());
        }
    }

    /**
     * Passed as the event name in the second argument of onEvent.
     */
    private final static String EVT_SWITCH_USER_SUCC = "EVT_SWITCH_USER_SUCC";
    private final static String EVT_SWITCH_USER_FAIL = "EVT_SWITCH_USER_FAIL";
    private final static String EVT_SWITCH_USER_CANCEL = "EVT_SWITCH_USER_CANCEL";

    /**
     * The recorded id is not removed after use, so a second result of the same type is answered
     * under the same id again.
     */
    private void asyncCallResult(String callType, JSONObject result) {
        // A type never called through jsonAsyncCall (an ext-data cast) has no id to answer under.
        if (_lastCallbackMap.get(callType) == null) return;
        _initCB.onAsyncCallResult(TAG,callType,_lastCallbackMap.get(callType),result.toString(),null);
    }
}
