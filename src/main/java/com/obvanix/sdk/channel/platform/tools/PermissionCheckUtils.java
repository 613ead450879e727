package com.obvanix.sdk.channel.platform.tools;

public class PermissionCheckUtils { // SKELETON
    public static final String[] PLATFORM_CAMERA_PERMISSIONS = {android.Manifest.permission.CAMERA};
    public interface CheckLoginPermissionCallback {
        void onSuccess(String message);
        void onPermissionSetting(String message, String key);
        void onPermissionSettingExit(String message, String key);
        void onFailrd(String message);
    }
    private static PermissionCheckUtils instance;
    public static PermissionCheckUtils getInstance() { if (instance == null) instance = new PermissionCheckUtils(); return instance; }
    public void init(android.app.Activity activity) { }
    public boolean lacksPermissions(String[] permissions) { return true; }
    public void checkAndrequestPermission(String tips, String warning, int requestCode, String[] permissions, CheckLoginPermissionCallback callback) { }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
}
