/*
 * Handles the reply to a login request from LoginFragment. Success passes the response data string
 * to the fragment. Failure dismisses loading, and codes 10112110 and 10112208 also parse an
 * accountid from the info and open the activation screen with it.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.pd.password.RequestCallback;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

class LoginCallback implements RequestCallback {
    final LoginFragment owner;

    LoginCallback(LoginFragment _owner) {
        owner = _owner;
    }

    public void onLoginSuccess(int accountType, ApiResult result) {
        PDLog.i("login success");
        LoginFragment.handleLoginResult(owner, result.getData().toString());
    }

    @Override
    public void onFailed(int errorCode, String errorMsg, Object info) {
        PDLog.e("login failed  " + errorCode + " " + errorMsg);
        ((PDSDKMainActivity) LoginFragment.hostActivity(owner)).dismissLoading();
        // This is set for every failure before the switch, so the bundle holds content type 1002
        // even when no screen is opened.
        LoginFragment.getBundle(owner).putInt("content_type", 1002);
        switch (errorCode) {
            // Both codes take the same activation path.
            case 10112110:
            case 10112208:
                try {
                    JSONObject jsonObj = new JSONObject(info.toString());
                    LoginFragment.setActivationAccountId(owner, jsonObj.getString("accountid"));
                } catch (Exception e) {
                    e.printStackTrace();
                    PDLog.e("解析激活用的accountid失败");
                    // A failed parse skips the screen switch and keeps the fragment's previous
                    // activation id.
                    break;
                }
                LoginFragment.getBundle(owner).putString("accountid", LoginFragment.getActivationAccountId(owner));
                ((PDSDKMainActivity) LoginFragment.hostActivity(owner)).switchFragment("PDActivationFragment", LoginFragment.getBundle(owner));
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
