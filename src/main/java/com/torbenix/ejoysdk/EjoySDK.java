/*
 * Connects a native Lua runtime, loaded through JNI, with the SDKProxy platform layer and the
 * activity lifecycle. init builds the single instance, whose constructor registers init, auth and
 * pay listeners on SDKProxy. Each listener turns its result into JSON text and passes it to
 * onLuaCallback together with a type string and an id. While no Lua state is set, onLuaCallback
 * stores these calls in actionQueue. Once one is set, it hands them to the native luaCallback,
 * posting through the LuaCallbackHandler when there is one. luaInit sets the state and starts
 * draining the queue with tick, and luaFree sets the state back to zero. Most lifecycle hooks only
 * forward to SDKProxy, while some also raise APP_EVENT callbacks.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.torbenix.unisdk.AuthListener;
import com.torbenix.unisdk.InitCallback;
import com.torbenix.unisdk.PayListener;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoySDK{
    private static final String TAG = "EjoySDK";

    /**
     * The single instance. init assigns it and getInstance returns it.
     */
    private static EjoySDK _gSDK;
    /**
     * These strings are passed to native luaCallback as cb_type. The int constants below are sent
     * as the cbid that goes with them.
     */
    private static final String APP_EVENT = "APP_EVENT";
    private static final String UNISDK = "UNISDK";
    private static final String UNISDK_EVENT = "UNISDK_EVENT";

    private static final int APP_ON_URL = 0;
    private static final int APP_ON_STOP = 1;
    private static final int APP_ON_BACK_PRESS = 2;

    private static final int UNISDK_EVENT_LOGIN = 1;
    private static final int UNISDK_EVENT_LOGOUT = 2;
    private static final int UNISDK_EVENT_PAY = 3;
    private static final int UNISDK_EVENT_EVENT = 4;


    /**
     * One callback held in actionQueue until a Lua state exists. It is a non-static inner class,
     * so creating one needs an EjoySDK instance, which is why the code uses EjoySDK.this.new.
     */
    public class LuaCallbackAction{
        public String cb_type;
        public int cbid;
        public String msg;
        public byte[] chunk;

        public LuaCallbackAction(String cb_type, int cbid, String msg, byte[] chunk){
            this.cb_type = cb_type;
            this.cbid = cbid;
            this.msg = msg;
            this.chunk = chunk;
        }
    }

    static {
        // Loads the JNI library when the class is initialized, before any of the native methods
        // below can be called.
        System.loadLibrary("ejoysdk_jni_bundle");
    }

    private static native String nativeDoString(long luaState, String luaCode);
    public static native long luaNewState();
    public static native void luaClose(long luaState);
    private static native long ejoySDKinit(long luada_state, AssetManager ass);
    private static native void luaCallback(long luaState, String method, int cbid, String msg, byte[] chunk);

    /**
     * Zero means no Lua state is available. onLuaCallback queues work while it is zero, and
     * doString(String) does nothing.
     */
    private long luaState = 0;
    private String lastRet = "";
    private Activity ctx = null;
    /**
     * A concurrent queue, so callbacks can be added and polled from different threads without
     * extra locking.
     */
    private Queue<LuaCallbackAction> actionQueue;
    private LuaCallbackHandler handler;

    public interface OnInitCallBackHandler {
        void post(Runnable r);
    }

    private EjoySDK(final MainActivity ctx, LuaCallbackHandler handler, final OnInitCallBackHandler initCB) {
        this.ctx = ctx;
        this.actionQueue = new ConcurrentLinkedQueue<LuaCallbackAction>();

        this.handler = handler;

        SDKProxy.getInstance().init(ctx, new InitCallback() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "init unisdk ok");

                // initCB may be null. In that case neither initUnityPlayer nor showNetErrorDialog
                // runs, but a failure is still sent to Lua below.
                if(initCB != null){
                    initCB.post(new Runnable() {
                        @Override
                        public void run() {
                            ctx.initUnityPlayer();
                        }
                    });
                }
            }

            @Override
            public void onInitFailure(String s) {
                Log.d(TAG, "init unisdk failed");

                if(initCB != null){
                    initCB.post(new Runnable() {
                        @Override
                        public void run() {
                            ctx.showNetErrorDialog();
                        }
                    });
                }
                // The failure reason is sent with type UNISDK and id APP_ON_URL (0).
                EjoySDK.this.onLuaCallback(UNISDK, APP_ON_URL, s, null);
            }

            @Override
            public void onAsyncCallResult(String channel, String type, int cbid, String res, byte[] chunk) {
                // The SDK's own cbid is kept so Lua can match the result to its request. channel
                // and type are dropped.
                EjoySDK.this.onLuaCallback("ASYNC_CALL", cbid, res, chunk);
            }

            @Override
            public void onEvent(String channel, String type, String body, byte[] chunk) {
                try {
                    // body must be JSON object text. If parsing fails, the exception is caught and
                    // the event never reaches Lua.
                    JSONObject json_body = new JSONObject(body);
                    JSONObject jobj = new JSONObject();
                    jobj.put("channel", channel);
                    jobj.put("type", type);
                    jobj.put("body", json_body);
                    EjoySDK.this.onLuaCallback(UNISDK_EVENT, UNISDK_EVENT_EVENT, jobj.toString(), chunk);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        SDKProxy.getInstance().setAuthListener(ctx, new AuthListener() {
            @Override
            public void onLoginSuccess(UserInfo user, JSONObject ext) {
                Log.d(TAG, "unisdk login success");

                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("succ", true);
                    jobj.put("channel", user.channel);
                    jobj.put("channel_product_code", user.channelProductCode);
                    jobj.put("user_id", user.userId);
                    jobj.put("token", user.token);
                    // When ext is null, put leaves ext_params out of the object instead of storing
                    // a null.
                    jobj.put("ext_params", ext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                EjoySDK.this.onLuaCallback(UNISDK_EVENT, UNISDK_EVENT_LOGIN, jobj, null);
            }
            @Override
            public void onLoginFailure(String channel, AUTH_ERROR autherr, String msg, JSONObject ext) {
                Log.d(TAG, "unisdk login failure");

                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("succ", false);
                    jobj.put("channel", channel);
                    jobj.put("code", autherr);
                    jobj.put("msg", msg);
                    jobj.put("ext_params", ext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                EjoySDK.this.onLuaCallback(UNISDK_EVENT, UNISDK_EVENT_LOGIN, jobj, null);
            }
            @Override
            public void onLogout(String channel, JSONObject ext) {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("channel", channel);
                    jobj.put("ext_params", ext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                EjoySDK.this.onLuaCallback(UNISDK_EVENT, UNISDK_EVENT_LOGOUT, jobj, null);
            }
        });

        SDKProxy.getInstance().setPayListener(ctx, new PayListener() {
            @Override
            public void onSuccess(String channel, String cpOrderID, JSONObject ext) {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("succ", true);
                    jobj.put("channel", channel);
                    jobj.put("order_id", cpOrderID);
                    jobj.put("ext", ext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                EjoySDK.this.onLuaCallback(UNISDK_EVENT, UNISDK_EVENT_PAY, jobj, null);
            }
            @Override
            public void onFailure(String channel, String cpOrderID, PAY_ERROR errorCode, String msg, JSONObject ext) {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("succ", false);
                    jobj.put("channel", channel);
                    jobj.put("order_id", cpOrderID);
                    jobj.put("error_code", errorCode.name());
                    jobj.put("error_message", msg);
                    jobj.put("ext", ext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                EjoySDK.this.onLuaCallback(UNISDK_EVENT, UNISDK_EVENT_PAY, jobj, null);
            }
        });
    }

    public static void init(MainActivity ctx, LuaCallbackHandler handler, OnInitCallBackHandler initCB){
        // Each call creates a new instance with an empty queue and registers all the listeners
        // again.
        _gSDK = new EjoySDK(ctx, handler, initCB);
    }

    /**
     * Runs the native setup on the given state with the app's assets. Only a non-passive call
     * stores the returned state, so in passive mode callbacks keep queuing. tick(true) then
     * delivers at most one queued callback: with three queued, two stay until tick is called
     * again.
     */
    public void luaInit(long luaStatePtr, boolean passive){
        AssetManager ass = ctx.getAssets();
        long st = ejoySDKinit(luaStatePtr, ass);
        if(!passive){
            assert this.handler != null;
            luaState = st;
            Log.d(TAG, "setup luaState: " + luaState + "/" + luaStatePtr);
            this.tick(true);
        }
    }

    public void luaFree(){
        // Resetting to zero sends later callbacks back to the queue, including callbacks already
        // posted to the handler, which check the state again when they run.
        luaState = 0;
    }

    public static EjoySDK getInstance() {
        assert _gSDK != null;
        return _gSDK;
    }

    /* following is activity lifecycle hook, for designed pattern */
    public void onCreate(Activity activity) {
        SDKProxy.getInstance().onCreate(activity);

        // When the launch intent carries a data URI, it is passed to Lua as APP_EVENT / APP_ON_URL
        // through handleOpenUrl.
        Uri uri = activity.getIntent().getData();
        if (uri != null) {
            String url = uri.toString();
            Log.d(TAG, url);
            handleOpenUrl(url);
        }
    }

    public void onStop(Activity activity) {
        SDKProxy.getInstance().onStop(activity);
        this.onLuaCallback(APP_EVENT, APP_ON_STOP, "{}", null);
    }

    public void onDestroy(Activity activity) {
        SDKProxy.getInstance().onDestroy(activity);
    }

    public void onResume(Activity activity) {
        SDKProxy.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        SDKProxy.getInstance().onPause(activity);
    }

    public void onStart(Activity activity) {
        SDKProxy.getInstance().onStart(activity);
    }

    public void onRestart(Activity activity) {
        SDKProxy.getInstance().onRestart(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        SDKProxy.getInstance().onNewIntent(activity, intent);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig){
        SDKProxy.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState){
        SDKProxy.getInstance().onSaveInstanceState(activity, outState);
    }

    public void onBackPress(Intent intent) {
        this.onLuaCallback(APP_EVENT, APP_ON_BACK_PRESS, "{}", null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results that carry the permission helper's request code are kept from SDKProxy. All
        // other results are forwarded to it.
        if(requestCode != EjoyPermissionHelper.REQUEST_PERMISSION_CODE){
            SDKProxy.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public String getLastResult() {
        return lastRet;
    }

    /**
     * Does nothing while luaState is zero, so lastRet keeps the previous result. The overload
     * below runs on the given state without that check.
     */
    public void doString(String luaCode) {
        if (luaState != 0) {
            lastRet = nativeDoString(luaState, luaCode);
        }
    }

    public void doString(long L, String luaCode) {
        lastRet = nativeDoString(L, luaCode);
    }

    public static void output(String arg) {
        Log.d(TAG, arg);
    }

    /**
     * Reads the loader script from the assets and runs it with doString. If luaState is still
     * zero, the script is not run.
     */
    public void initLuaLoader(){
        try {
            InputStream input = ctx.getAssets().open("ejoysdk_lua/ejoysdk_loader.lua");
            int len = input.available();
            byte[] lua_buffer = new byte[len];
            input.read(lua_buffer);
            input.close();
            String lua_string = new String(lua_buffer);
            doString(lua_string);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Activity getCtx() {
        return ctx;
    }

    public void onLuaCallback(final String cb_type, final int cbid, final JSONObject jobj, final byte[] chunk){
        this.onLuaCallback(cb_type, cbid, jobj.toString(), chunk);
    }

    // queues the callback until a lua state is set up
    public void onLuaCallback(final String cb_type, final int cbid, final String msg, final byte[] chunk){
        // Checked on the calling thread. With no state yet, the callback is stored for tick to
        // replay later.
        if(luaState == 0){
            this.actionQueue.add(new LuaCallbackAction(cb_type, cbid, msg, chunk));
        }else{
            if(this.handler != null){
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The state is checked again because luaFree may have reset it between
                        // posting and running. In that case the action goes back to the queue
                        // instead of reaching native code with a zero state.
                        if(luaState == 0){
                            EjoySDK.this.actionQueue.add(EjoySDK.this.new LuaCallbackAction(cb_type, cbid, msg, chunk));
                        }else{
                            luaCallback(luaState, cb_type, cbid, msg, chunk);
                        }
                    }
                });
            }else {
                // Without a handler, the native callback runs on the calling thread.
                luaCallback(luaState, cb_type, cbid, msg, chunk);
            }
        }
    }

    public LuaCallbackAction pollAction(){
        return this.actionQueue.poll();
    }

    /**
     * Replays queued callbacks through onLuaCallback. When once is true it delivers at most one
     * and returns true if it delivered one. Otherwise it keeps polling until poll returns null and
     * then returns false.
     */
    public boolean tick(boolean once){
        LuaCallbackAction action;
        while((action = this.pollAction()) != null){
            this.onLuaCallback(action.cb_type, action.cbid, action.msg, action.chunk);
            if(once){
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the URL as {"type":"handleOpenUrl","url":...} and sends it with APP_EVENT /
     * APP_ON_URL.
     */
    private void handleOpenUrl(String url) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("type", "handleOpenUrl");
            jobj.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.onLuaCallback(APP_EVENT, APP_ON_URL, jobj, null);
    }
}
