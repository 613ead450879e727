package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.pd.PDManager;
import com.obvanix.plugin.qrcode.interfaces.QrcodeCallback;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

class ChannelAccessImpl$3
        implements QrcodeCallback {
    final ChannelAccessImpl this$0;
    final String val$customParams;
    final Activity val$activity;

    ChannelAccessImpl$3(ChannelAccessImpl channelaccessimpl, String s, Activity activity) {
        this.this$0 = channelaccessimpl;
        val$customParams = s;
        val$activity = activity;
    }

    /**
     * The scanned content is passed as "uuid" with the caller's custom parameter to start the QR
     * login; key is not used.
     */
    public void onSuccess(String message, int key) {
        Bundle bundle = new Bundle();
        bundle.putString("customParam", val$customParams);
        bundle.putString("uuid", message);
        PDManager.getInstance().doStartQRLogin(val$activity, bundle);
    }

    /**
     * Failure and cancel only report the result code; message and key are dropped.
     */
    public void onFailed(String message, int key) {
        PlatformCallbackHandle.callBackQrcode(Result.FAILED);
    }

    public void onCancel(String message, int key) {
        PlatformCallbackHandle.callBackQrcode(Result.CANCEL);
    }
}
