package com.obvanix.sdk.platform.impl;

import android.app.Activity;

public class ChannelAccessImpl { // SKELETON
    public void doStartQrcodeLogin(Activity activity, String customParams) { }
}
