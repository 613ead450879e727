/*
 * Reads the asset unisdk/config.json, a JSON object whose "sdks" array has one entry per adapter,
 * each with "class", an optional "abilities" list and an optional "config" object. init creates
 * each class by reflection, registers it under its getSDKName() in config order, and hands it its
 * config and the caller's InitCallback. After that, listener setters and Activity lifecycle calls
 * go to every registered adapter in that order. login, logout, pay and the json calls go to the
 * one adapter registered under the given channel, and are dropped with a log line when there is
 * none. init must come first, since before it no adapter is registered and every call reaches
 * nothing.
 */
package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the channel SDK adapters named in the asset unisdk/config.json and routes every call to
 * them: lifecycle calls and listeners go to all, channel calls to the one whose getSDKName() is
 * the channel.
 */
public class SDKProxy {
    private static final String TAG = "unisdk";
    private static final String CONFIG_ASSET = "unisdk/config.json";

    public enum SDKAbility {
        LOGIN, PAY
    }

    /**
     * Created on the first getInstance and kept from then on.
     */
    private static SDKProxy instance;

    /**
     * Keyed by getSDKName(); LinkedHashMap keeps config order, so the lifecycle calls reach
     * adapters in the order the config lists them. A second adapter with the same name replaces
     * the first in the map but keeps its position, and the first one has already been initialised.
     */
    private final Map<String, SDKProxyInterface> sdks = new LinkedHashMap<>();
    /**
     * Ability strings as written in the config, e.g. ["LOGIN","PAY"]; they are compared with
     * SDKAbility.name(), so case and spelling must match exactly.
     */
    private final Map<String, List<String>> abilities = new LinkedHashMap<>();

    public static SDKProxy getInstance() {
        if (instance == null) {
            instance = new SDKProxy();
        }
        return instance;
    }

    /**
     * Reads the config and inits each adapter with its config object. A config that can't be read
     * or an adapter that can't be created reports onInitFailure.
     */
    public void init(Activity activity, InitCallback callback) {
        // Clearing first makes a repeated init replace the adapters rather than add to them.
        sdks.clear();
        abilities.clear();
        JSONArray list;
        try (InputStream in = activity.getAssets().open(CONFIG_ASSET)) {
            // A missing asset, malformed JSON or a missing "sdks" array all land in the catch,
            // which reports a single onInitFailure and creates no adapters.
            list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("sdks");
        } catch (IOException | JSONException e) {
            Log.e(TAG, "unisdk config error", e);
            callback.onInitFailure("unisdk config error: " + e.getMessage());
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, so sdk.getString then
            // throws a NullPointerException, which the catch-all below reports as an adapter
            // error.
            JSONObject sdk = list.optJSONObject(i);
            try {
                // "class" must name an accessible class with a no-argument constructor that
                // implements SDKProxyInterface; otherwise reflection or the cast throws, this
                // entry is reported and skipped, and the loop goes on to the next.
                SDKProxyInterface adapter = (SDKProxyInterface) Class.forName(sdk.getString("class"))
                        .getDeclaredConstructor().newInstance();
                List<String> names = new ArrayList<>();
                JSONArray ab = sdk.optJSONArray("abilities");
                // Without "abilities", names stays empty and the adapter is never returned by
                // getSDKByAbility.
                for (int j = 0; ab != null && j < ab.length(); j++) {
                    names.add(ab.getString(j));
                }
                // The adapter is registered before its init runs, so if init throws, it stays
                // registered and still receives routed calls.
                sdks.put(adapter.getSDKName(), adapter);
                abilities.put(adapter.getSDKName(), names);
                // Each adapter gets its own "config" object, or an empty one, but all of them
                // share one callback, so the caller can hear from every adapter as well as from
                // the failures reported in this loop.
                adapter.init(activity, sdk.optJSONObject("config") == null ? new JSONObject() : sdk.optJSONObject("config"), callback);
            } catch (Exception e) {
                Log.e(TAG, "unisdk adapter error", e);
                callback.onInitFailure("unisdk adapter error: " + e);
            }
        }
    }

    /**
     * Returns, in config order, the names whose ability list holds the enum name; with
     * {"A":["LOGIN"],"B":["LOGIN","PAY"]}, LOGIN gives [A, B] and PAY gives [B]. Before init, the
     * list is empty.
     */
    public ArrayList<String> getSDKByAbility(SDKAbility ability) {
        ArrayList<String> names = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : abilities.entrySet()) {
            if (e.getValue().contains(ability.name())) {
                names.add(e.getKey());
            }
        }
        return names;
    }

    /**
     * Single lookup for every channel-routed call: an unknown or null channel is logged and yields
     * null, which each caller treats as a no-op.
     */
    private SDKProxyInterface sdk(String channel) {
        SDKProxyInterface adapter = sdks.get(channel);
        if (adapter == null) {
            Log.e(TAG, "unknown channel " + channel);
        }
        return adapter;
    }

    /**
     * Reaches only the adapters already created, so it has effect only after init.
     */
    public void setAuthListener(Activity activity, AuthListener listener) {
        for (SDKProxyInterface s : sdks.values()) s.setAuthListener(activity, listener);
    }

    public void setPayListener(Activity activity, PayListener listener) {
        for (SDKProxyInterface s : sdks.values()) s.setPayListener(activity, listener);
    }

    public void login(String channel, Activity activity, JSONObject params) {
        SDKProxyInterface s = sdk(channel);
        if (s != null) s.login(activity, params);
    }

    public void logout(String channel, Activity activity, JSONObject params) {
        SDKProxyInterface s = sdk(channel);
        if (s != null) s.logout(activity, params);
    }

    public void pay(String channel, Activity activity, String orderId, JSONObject info) {
        SDKProxyInterface s = sdk(channel);
        if (s != null) s.pay(activity, orderId, info);
    }

    /**
     * With no adapter for the channel, nothing here ever answers this cbid.
     */
    public void jsonAsyncCall(String channel, String type, int cbid, String json, byte[] chunk) {
        SDKProxyInterface s = sdk(channel);
        if (s != null) s.jsonAsyncCall(type, cbid, json, chunk);
    }

    /**
     * Null when no SDK has that channel.
     */
    public String jsonSyncCall(String channel, String type, String json, byte[] chunk) {
        SDKProxyInterface s = sdk(channel);
        return s == null ? null : s.jsonSyncCall(type, json, chunk);
    }

    public void jsonCast(String channel, String type, String json, byte[] chunk) {
        SDKProxyInterface s = sdk(channel);
        if (s != null) s.jsonCast(type, json, chunk);
    }

    /**
     * The lifecycle forwards call adapters one after another with no catch, so an exception from
     * one adapter stops the call from reaching the adapters after it.
     */
    public void onCreate(Activity activity) {
        for (SDKProxyInterface s : sdks.values()) s.onCreate(activity);
    }

    public void onStart(Activity activity) {
        for (SDKProxyInterface s : sdks.values()) s.onStart(activity);
    }

    public void onRestart(Activity activity) {
        for (SDKProxyInterface s : sdks.values()) s.onRestart(activity);
    }

    public void onResume(Activity activity) {
        for (SDKProxyInterface s : sdks.values()) s.onResume(activity);
    }

    public void onPause(Activity activity) {
        for (SDKProxyInterface s : sdks.values()) s.onPause(activity);
    }

    public void onStop(Activity activity) {
        for (SDKProxyInterface s : sdks.values()) s.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        for (SDKProxyInterface s : sdks.values()) s.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (SDKProxyInterface s : sdks.values()) s.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (SDKProxyInterface s : sdks.values()) s.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (SDKProxyInterface s : sdks.values()) s.onConfigurationChanged(activity, newConfig);
    }

    /**
     * Every adapter writes into the same outState Bundle, so their keys share one namespace.
     */
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        for (SDKProxyInterface s : sdks.values()) s.onSaveInstanceState(activity, outState);
    }
}
