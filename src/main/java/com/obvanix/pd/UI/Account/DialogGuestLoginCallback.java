/*
 * Handles the reply to a guest login started from GuestLoginFragment. Success dismisses the host
 * activity's loading view and passes the response data string to the fragment. Failure hands the
 * code, message and info to the fragment and then dismisses loading.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.pd.password.RequestCallback;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.utils.LogUtils.PDLog;

class DialogGuestLoginCallback implements RequestCallback {
    final GuestLoginFragment owner;

    DialogGuestLoginCallback(GuestLoginFragment _owner) {
        owner = _owner;
    }

    public void onGuestLoginSuccess(int accountType, ApiResult result) {
        PDLog.i("guest login success");
        ((PDSDKMainActivity) GuestLoginFragment.hostActivity(owner)).dismissLoading();
        GuestLoginFragment.handleGuestLoginResult(owner, result.getData().toString());
    }

    @Override
    public void onFailed(int errorCode, String errorMsg, Object info) {
        PDLog.e("guest login failed " + errorCode + " " + errorMsg);
        // The fragment's failure handling runs first, while loading is still shown; loading is
        // dismissed afterwards.
        GuestLoginFragment.handleGuestLoginFailure(owner, errorCode, errorMsg, info);
        ((PDSDKMainActivity) GuestLoginFragment.hostActivity(owner)).dismissLoading();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int code, Object obj) {
        onGuestLoginSuccess(code, (ApiResult) obj);
    }
}
