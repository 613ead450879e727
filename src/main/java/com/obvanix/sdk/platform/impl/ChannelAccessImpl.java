package com.obvanix.sdk.platform.impl;

import android.app.Activity;

import com.obvanix.plugin.qrcode.QrcodeAccessImpl;

public class ChannelAccessImpl {
    /** Scans a QR code; ChannelAccessImpl$3 hands its text to the QR login. */
    public void doStartQrcodeLogin(Activity activity, String customParams) {
        QrcodeAccessImpl.callQrcodeReader(activity, new ChannelAccessImpl$3(this, customParams, activity));
    }
}
