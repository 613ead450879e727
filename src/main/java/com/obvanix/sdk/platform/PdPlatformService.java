package com.obvanix.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.UserInfoStore;
import com.obvanix.pd.config.AppConfig;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.tools.PermissionCheckUtils;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.utils.network.NetWorkUtils;

public class PdPlatformService { // SKELETON
    private Activity activity;

    /**
     * Starts the PD SDK on the game's activity: resources, server address, user store and the
     * game's result handler; reports 400, or 401 when offline.
     */
    public void init(Activity activity, boolean landscape, OnGameHandleCallback handle) {
        this.activity = activity;
        ResIdUtil.init(activity);
        AppConfig.init(activity);
        UserInfoStore.setContext(activity.getApplicationContext());
        PlatformCallbackHandle.init(activity, handle);
        PermissionCheckUtils.getInstance().init(activity);
        PlatformCallbackHandle.callBackResult(NetWorkUtils.isNetworkConnected(activity) ? 400 : 401, (String) null);
    }
    public void onStop(Activity activity) { }
    public void onDestroy(Activity activity) { }
    public void onResume(Activity activity) { }
    public void onPause(Activity activity) { }
    public void onStart(Activity activity) { }
    public void onRestart(Activity activity) { }
    public void onNewIntent(Intent intent) { }
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }
    public void onConfigurationChanged(Configuration newConfig) { }
    public void onSaveInstanceState(Bundle outState) { }
    public void login(String nonce) { }
    public void logout(String s) { }
    public void pay(String goodsName, String goodsDescribe, int goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice, String customParams) { }
    public void doShare(String share) { }
    public void exit() { }
    public void getProductsList() { }
    public void doSetExtData(String data, String dataType) { }
    public void callWebView(Activity activity, String title, int fullscreenFlag, int titleFlag, String action, String customParams) { }
    public void WebInvestigation() { }
    public String GetDeviceID() { return ""; }
    public String getPushToken() { return ""; }
    public boolean getApiAvailable(Activity activity, int api) { return false; }
    public String getChannelID(Activity activity) { return ""; }
    public void gameStarted(String roleId, String gameUid, String roleLevel, String serverId, String serverName, String roleName, int balance, String partyName, int vipLevel, String pushInfo, long roleCreateTime) { }
    public void printGameEventLog(String eventId, String remark) { }
    public void callCustomerServiceWeb(Activity activity) { }
    public void addLocalNotification(String title, String content, String date, String hour, String min) { }
    public void clearLocalNotifications() { }
    public void showUserCenter(boolean show) { }
    public void doQQVIP(Activity activity) { }
}
