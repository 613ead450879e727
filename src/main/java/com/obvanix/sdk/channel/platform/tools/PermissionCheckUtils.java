/*
 * Drives one permission request at a time through a shared instance. checkAndrequestPermission
 * stores the warning, request code, permissions and callback; the tips dialog's button, routed
 * through onClick, calls requestPermissions; and onRequestPermissionsResult decides the outcome.
 * finish hands back the stored callback and clears it, so a request ends in at most one callback
 * method and later answers for it are ignored. init must be given the activity before any check.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.obvanix.pd.common.ResIdUtil;

/**
 * Runtime permissions of the PD SDK: a tips dialog, then the system request; the activity hands
 * the answer to onRequestPermissionsResult. A permission denied for good leads to a warning that
 * offers the app's settings page.
 */
public class PermissionCheckUtils implements DialogInterface.OnClickListener {
    public static final String[] PLATFORM_CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    public interface CheckLoginPermissionCallback {
        void onSuccess(String message);

        void onPermissionSetting(String message, String key);

        void onPermissionSettingExit(String message, String key);

        void onFailed(String message);
    }

    /**
     * Created on the first getInstance call; its fields carry a single request's state between the
     * dialogs and the system answer.
     */
    private static PermissionCheckUtils instance;

    private Activity activity;
    private String warning;
    private int requestCode;
    private String[] permissions;
    /**
     * The first permission that was refused for good; it is passed as the key to both settings
     * callbacks.
     */
    private String denied;
    private CheckLoginPermissionCallback callback;
    /**
     * Kept so that onClick can tell the warning dialog apart from the tips dialog.
     */
    private AlertDialog warningDialog;

    public static PermissionCheckUtils getInstance() {
        if (instance == null) {
            instance = new PermissionCheckUtils();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true at the first permission that is not granted; an empty array returns false.
     */
    public boolean lacksPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** Shows the tips; its button asks the system for the permissions. */
    public void checkAndrequestPermission(String tips, String warning, int requestCode, String[] permissions, CheckLoginPermissionCallback callback) {
        // A new call overwrites the state of any request still under way, and the earlier
        // request's callback is then never called.
        this.warning = warning;
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.callback = callback;
        new AlertDialog.Builder(activity).setMessage(tips).setCancelable(false)
                .setPositiveButton(android.R.string.ok, this).show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An answer for a different request code, or one that arrives after the request has ended,
        // is dropped.
        if (callback == null || requestCode != this.requestCode) {
            return;
        }
        // An empty grantResults array means the system request was interrupted before any answer.
        if (grantResults.length == 0) {
            finish().onFailed("interrupted");
            return;
        }
        // Walks the permissions in order and stops at the first refusal; with two permissions
        // where only the second is refused, only the second is reported.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A true rationale means the user refused but can still be asked, so the request
                // simply fails with that permission's name; false after a refusal means the system
                // will not ask again, so the warning offers the settings page.
                if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    finish().onFailed(permissions[i]);
                } else {
                    denied = permissions[i];
                    // The callback stays set while this dialog is open, so its buttons can still
                    // collect it through finish.
                    warningDialog = new AlertDialog.Builder(activity).setMessage(warning).setCancelable(false)
                            .setPositiveButton(ResIdUtil.getStringId("pd_sdk_permission_setting"), this)
                            .setNegativeButton(android.R.string.cancel, this).show();
                }
                return;
            }
        }
        // Reports all the permissions joined by commas, for example "android.permission.CAMERA"
        // for the camera set.
        finish().onSuccess(TextUtils.join(",", permissions));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any dialog other than the warning is the tips dialog, whose only button asks the system
        // for the stored permissions.
        if (dialog != warningDialog) {
            activity.requestPermissions(permissions, requestCode);
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            // The callback runs before the app's details page in the system settings is opened.
            finish().onPermissionSetting(warning, denied);
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        } else {
            finish().onPermissionSettingExit(warning, denied);
        }
    }

    /** The callback of the request that ends now. */
    private CheckLoginPermissionCallback finish() {
        // Clearing both fields here is what ends the request: a later answer finds no callback,
        // and a later dialog click no longer matches the warning dialog.
        CheckLoginPermissionCallback ended = callback;
        callback = null;
        warningDialog = null;
        return ended;
    }
}
