package com.obvanix.plugin.qrcode.ui;

import android.app.Activity;

import com.obvanix.plugin.qrcode.interfaces.QrcodeCallback;

public class QrcodeLoginCaptureActivity extends Activity { // SKELETON
    public static void CreateCapture(Activity activity, QrcodeCallback callback) { }
}
