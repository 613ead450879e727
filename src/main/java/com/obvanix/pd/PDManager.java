/*
 * Serves as the SDK entry through one lazily created instance. doStartLogin only launches the
 * login activity and returns at once. doStartQRLogin posts the scanned uuid, the caller's
 * customParam and the stored token to the QR confirm URL, then forwards the outcome to the
 * platform's QR callback.
 */
package com.obvanix.pd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.pd.bean.ApiResult;
import com.obvanix.pd.common.UserInfoStore;
import com.obvanix.pd.config.AppConfig;
import com.obvanix.pd.password.BaseApi;
import com.obvanix.pd.password.RequestCallback;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

import java.util.HashMap;
import java.util.Map;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;

/**
 * The PD SDK's entry: starts the login UI and the QR login.
 */
public class PDManager {
    private static PDManager instance;

    /**
     * Created on the first call, then kept in the static field for the life of the process.
     */
    public static PDManager getInstance() {
        if (instance == null) {
            instance = new PDManager();
        }
        return instance;
    }

    /** Opens the PD login UI (PDSDKMainActivity); its result goes through PDReflectResult. */
    public void doStartLogin(Activity activity) {
        activity.startActivity(new Intent(activity, PDSDKMainActivity.class));
    }

    /** Confirms the scanned uuid with the server using the logged-in token. */
    public void doStartQRLogin(Activity activity, Bundle bundle) {
        Map<String, Object> params = new HashMap<>();
        // A bundle without uuid or customParam sends an empty string, not null.
        params.put("uuid", bundle.getString("uuid", ""));
        params.put("customParam", bundle.getString("customParam", ""));
        params.put("token", UserInfoStore.getUserInfo("token"));
        BaseApi.request(activity, AppConfig.getUrl(AppConfig.QR_CONFIRM), params, new RequestCallback<ApiResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, ApiResult data) {
                // The response body is not read: any success is reported as Result.SUCCESS and any
                // failure as Result.FAILED, and there is no cancel case.
                PlatformCallbackHandle.callBackQrcode(Result.SUCCESS);
            }

            @Override
            public void onFailed(int statusCode, String failMsg, Object result) {
                PlatformCallbackHandle.callBackQrcode(Result.FAILED);
            }
        });
    }
}
