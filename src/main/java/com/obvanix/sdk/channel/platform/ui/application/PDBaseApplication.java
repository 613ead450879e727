/*
 * At process start, reads debug_mode from the common properties and passes it to the push and
 * crash plugins, in that order.
 */
package com.obvanix.sdk.channel.platform.ui.application;

import android.support.multidex.MultiDexApplication;

import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCrashServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDPushServicePlugin;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

/**
 * 初始化推送和崩溃模块
 */
public class PDBaseApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // parseInt throws if the property is missing or not numeric, which ends onCreate before
        // either plugin is initialised.
        int isdebug = Integer.parseInt(PropertiesUtil.getCommPro(this, "debug_mode"));
        //Push module init
        PDPushServicePlugin.onPushInit(this, isdebug);
        //crash module init ,debug_mode为1时为调试模式
        PDCrashServicePlugin.init(this, PropertiesUtil.getCommPro(this, "debug_mode").equals("1"));
    }
}
