/*
 * Handles the reply to a guest login started from LoginFragment. Both outcomes dismiss loading,
 * and success passes the response data string to the fragment's guest handler.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.pd.password.RequestCallback;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.utils.LogUtils.PDLog;

class GuestLoginCallback implements RequestCallback {
    final LoginFragment owner;

    GuestLoginCallback(LoginFragment _owner) {
        owner = _owner;
    }

    public void onLoginSuccess(int accountType, ApiResult result) {
        PDLog.i("guest login success");
        ((PDSDKMainActivity) LoginFragment.hostActivity(owner)).dismissLoading();
        LoginFragment.handleGuestLoginResult(owner, result.getData().toString());
    }

    @Override
    public void onFailed(int errorCode, String errorMsg, Object info) {
        PDLog.e("guest login failed " + errorCode + " " + errorMsg);
        ((PDSDKMainActivity) LoginFragment.hostActivity(owner)).dismissLoading();
        switch (errorCode) {
            // Only code 10111107 gets extra handling, through the fragment's rejection handler;
            // every other failure ends once loading is dismissed.
            case 10111107:
                LoginFragment.handleGuestLoginRejected(owner);
                break;
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int code, Object obj) {
        onLoginSuccess(code, (ApiResult) obj);
    }
}
