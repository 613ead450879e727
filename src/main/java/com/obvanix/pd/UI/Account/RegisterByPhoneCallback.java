/*
 * Handles the reply to a phone registration from PhoneRegisterFragment, and both outcomes dismiss
 * loading. On success the fragment's login name and password go into its bundle with content type
 * 1006, and the auto-login screen is opened with that bundle.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.pd.password.RequestCallback;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.utils.LogUtils.PDLog;

class RegisterByPhoneCallback implements RequestCallback {
    final PhoneRegisterFragment owner;

    RegisterByPhoneCallback(PhoneRegisterFragment _owner) {
        owner = _owner;
    }

    public void onRegisterSuccess(int accountType, ApiResult result) {
        PDLog.i("RegistByPhone onSuccess");
        ((PDSDKMainActivity) PhoneRegisterFragment.hostActivity(owner)).dismissLoading();

        // The bundle is filled before the switch so the auto-login screen is handed the new
        // credentials.
        PhoneRegisterFragment.getBundle(owner).putInt("content_type", 1006);
        PhoneRegisterFragment.getBundle(owner).putString("login_name", PhoneRegisterFragment.getLoginName(owner));
        PhoneRegisterFragment.getBundle(owner).putString("login_password", PhoneRegisterFragment.getPassword(owner));
        ((PDSDKMainActivity) PhoneRegisterFragment.hostActivity(owner)).switchFragment("PDSDKAutoLoginFragment", PhoneRegisterFragment.getBundle(owner));
    }

    @Override
    public void onFailed(int errorCode, String errorMsg, Object info) {
        // Failure only logs and dismisses loading; no screen switch happens.
        PDLog.e("RegistByPhone failed " + errorCode + " " + errorMsg);
        ((PDSDKMainActivity) PhoneRegisterFragment.hostActivity(owner)).dismissLoading();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int code, Object obj) {
        onRegisterSuccess(code, (ApiResult) obj);
    }
}
