package com.obvanix.pd.UI.UserCenter;

import android.app.Activity;

public class UserCenterDialog { // SKELETON
    public static void show(Activity activity) { }
    public static void hide() { }
}
