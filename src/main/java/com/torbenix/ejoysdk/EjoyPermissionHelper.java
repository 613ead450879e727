package com.torbenix.ejoysdk;

import android.app.Activity;

public class EjoyPermissionHelper {
    public static final int REQUEST_PERMISSION_CODE = 1001;
    public static final int PERMISSION_STATE_SHOW_REQ = 1;
    public static final int PERMISSION_STATE_NEVER_SHOW = 2;

    public static int checkPermission(Activity activity, String permission) { return -1; } // SKELETON

    public static int requestPermission(Activity activity, String permission) { return PERMISSION_STATE_NEVER_SHOW; } // SKELETON

    public static void gotoAppSettings(Activity activity) { } // SKELETON
}
