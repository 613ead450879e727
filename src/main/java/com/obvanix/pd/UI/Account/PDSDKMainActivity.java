package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class PDSDKMainActivity extends Activity { // SKELETON
    public static PDSDKMainActivity instance;
    public static IWXAPI wxApi;
    public Handler handler = new Handler();
    public void showProgress(String text, AccountCompleteListener listener) { }
    public void hideProgress() { }
    public void dismissLoading() { }
    public void switchFragment(String name, Bundle bundle) { }
}
