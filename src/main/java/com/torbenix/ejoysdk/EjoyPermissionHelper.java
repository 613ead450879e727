package com.torbenix.ejoysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

/**
 * Runtime permissions for the Lua calls. A permission asked once before whose rationale the system
 * no longer shows was denied for good ("don't ask again"): it is not requested again.
 */
public class EjoyPermissionHelper {
    public static final int REQUEST_PERMISSION_CODE = 1001;
    public static final int PERMISSION_STATE_SHOW_REQ = 1;
    public static final int PERMISSION_STATE_NEVER_SHOW = 2;

    public static int checkPermission(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission);
    }

    public static int requestPermission(Activity activity, String permission) {
        SharedPreferences asked = activity.getSharedPreferences("ejoysdk_permissions", Activity.MODE_PRIVATE);
        if (asked.getBoolean(permission, false) && !activity.shouldShowRequestPermissionRationale(permission)) {
            return PERMISSION_STATE_NEVER_SHOW;
        }
        asked.edit().putBoolean(permission, true).apply();
        activity.requestPermissions(new String[]{permission}, REQUEST_PERMISSION_CODE);
        return PERMISSION_STATE_SHOW_REQ;
    }

    public static void gotoAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_PERMISSION_CODE);
    }
}
