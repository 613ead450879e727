/*
 * Opens the QR login capture screen when camera permissions are already held. Otherwise it starts
 * a permission request whose callbacks only log the result. On that path the capture screen is not
 * opened by this call and qrcodeReaderCallback is not invoked.
 */
package com.obvanix.plugin.qrcode;

import android.app.Activity;

import com.obvanix.plugin.qrcode.ui.QrcodeLoginCaptureActivity;
import com.obvanix.plugin.qrcode.interfaces.QrcodeCallback;
import com.obvanix.sdk.channel.platform.tools.PermissionCheckUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.pd.common.ResIdUtil;

public class QrcodeAccessImpl {

    /*调用二维码*/
    public static void callQrcodeReader(Activity activity, final QrcodeCallback qrcodeReaderCallback) {
        if (PermissionCheckUtils.getInstance().lacksPermissions(PermissionCheckUtils.PLATFORM_CAMERA_PERMISSIONS)) {
            // Passes tip and warning strings looked up by resource name, a fixed request code, the
            // camera permission set and a callback that only logs success or failure.
            PermissionCheckUtils.getInstance().checkAndrequestPermission(activity.getResources().getString(ResIdUtil.getStringId("pd_sdk_permission_camera_tips")), activity.getResources().getString(ResIdUtil.getStringId("pd_sdk_permission_camera_warning")),
                    1987101404, PermissionCheckUtils.PLATFORM_CAMERA_PERMISSIONS, new PermissionCheckUtils.CheckLoginPermissionCallback() {
                @Override
                public void onSuccess(String message) {
                    PDLog.d("扫码 onSuccess : " + message);

                }

                @Override
                public void onPermissionSetting(String message, String key) {

                }

                @Override
                public void onPermissionSettingExit(String message, String key) {

                }

                @Override
                public void onFailed(String message) {
                    PDLog.d("扫码 onFailed : " + message);

                }
            });
        } else {
            // Permissions are present, so the activity and the caller's callback go straight to
            // the capture activity.
            QrcodeLoginCaptureActivity.CreateCapture(activity, qrcodeReaderCallback);
        }


    }
}
