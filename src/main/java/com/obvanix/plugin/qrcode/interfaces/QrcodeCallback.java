/*
 * QrcodeLoginCaptureActivity calls at most one of these per start, with key 0.
 */
package com.obvanix.plugin.qrcode.interfaces;

public interface QrcodeCallback {
    void onSuccess(String message, int key);

    void onFailed(String message, int key);

    void onCancel(String message, int key);
}
