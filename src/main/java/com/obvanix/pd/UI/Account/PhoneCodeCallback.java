/*
 * Drives PhoneRegisterFragment's countdown timer around a phone code request. The timer starts
 * when the request starts, a failure calls the timer's onFinish directly, and success only logs.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.pd.password.RequestCallback;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.utils.LogUtils.PDLog;

class PhoneCodeCallback implements RequestCallback {
    final PhoneRegisterFragment owner;

    PhoneCodeCallback(PhoneRegisterFragment _owner) {
        owner = _owner;
    }

    /**
     * Success neither stops the timer nor touches the fragment, so the countdown keeps running.
     */
    public void onCodeSuccess(int accountType, ApiResult result) {
        PDLog.i("GetRegistByPhoneCode onSuccess");
    }

    @Override
    public void onFailed(int errorCode, String errorMsg, Object info) {
        PDLog.e("GetRegistByPhoneCode failed " + errorCode + " " + errorMsg);
        PhoneRegisterFragment.getCountDownTimer(owner).onFinish();
    }

    @Override
    public void onStart() {
        PhoneRegisterFragment.getCountDownTimer(owner).start();
    }

    @Override
    public void onSuccess(int code, Object obj) {
        onCodeSuccess(code, (ApiResult) obj);
    }
}
