/*
 * Starts a QR-code login by opening the scanner with QrcodeLoginCallback. A scanned text goes to
 * PDManager's QR login as "uuid", together with the caller's customParams. A failed or cancelled
 * scan is reported straight to the game as QR result 1401 or 1402.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.pd.PDManager;
import com.obvanix.plugin.qrcode.QrcodeAccessImpl;
import com.obvanix.plugin.qrcode.interfaces.QrcodeCallback;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

public class ChannelAccessImpl {
    /** Scans a QR code; QrcodeLoginCallback hands its text to the QR login. */
    public void doStartQrcodeLogin(Activity activity, String customParams) {
        QrcodeAccessImpl.callQrcodeReader(activity, new QrcodeLoginCallback(customParams, activity));
    }

    private static final class QrcodeLoginCallback implements QrcodeCallback {
        final String customParams;
        final Activity activity;

        QrcodeLoginCallback(String customParams, Activity activity) {
            this.customParams = customParams;
            this.activity = activity;
        }

        public void onSuccess(String message, int key) {
            Bundle bundle = new Bundle();
            bundle.putString("customParam", customParams);
            bundle.putString("uuid", message);
            // No QR result code is sent to the game from this branch.
            PDManager.getInstance().doStartQRLogin(activity, bundle);
        }

        public void onFailed(String message, int key) {
            // Result.FAILED gives state_code 1401 with the message "qrcode login failed", the text
            // coming from the enum name in lower case.
            PlatformCallbackHandle.callBackQrcode(Result.FAILED);
        }

        public void onCancel(String message, int key) {
            PlatformCallbackHandle.callBackQrcode(Result.CANCEL);
        }
    }
}
