/*
 * Handles the reply to a login request started from LoginFragment. Success passes the response
 * data, as a string, to the fragment's login handler. Failure dismisses the host activity's
 * loading view. For error 10112409 it also reads an accountid from the failure info and opens the
 * activation screen with it in the fragment's shared bundle.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.pd.password.RequestCallback;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

class ActivationLoginCallback implements RequestCallback {
    final LoginFragment owner;

    ActivationLoginCallback(LoginFragment _owner) {
        owner = _owner;
    }

    /**
     * Unlike the failure path, this method does not dismiss loading; the result string goes
     * straight to handleLoginResult.
     */
    public void onLoginSuccess(int accountType, ApiResult result) {
        PDLog.i("login success");
        LoginFragment.handleLoginResult(owner, result.getData().toString());
    }

    @Override
    public void onFailed(int errorCode, String errorMsg, Object info) {
        PDLog.e("login failed  " + errorCode + " " + errorMsg);
        ((PDSDKMainActivity) LoginFragment.hostActivity(owner)).dismissLoading();
        // Every failure marks the shared bundle with content type 1002, even when no screen switch
        // follows.
        LoginFragment.getBundle(owner).putInt("content_type", 1002);
        switch (errorCode) {
            case 10112409:
                try {
                    JSONObject jsonObj = new JSONObject(info.toString());
                    LoginFragment.setActivationAccountId(owner, jsonObj.getString("accountid"));
                } catch (Exception e) {
                    e.printStackTrace();
                    PDLog.e("解析激活用的accountid失败");
                    // On a parse error the fragment's activation id keeps its previous value and
                    // no screen switch happens.
                    break;
                }
                // The id is read back from the fragment, so the bundle gets the value just parsed.
                LoginFragment.getBundle(owner).putString("accountid", LoginFragment.getActivationAccountId(owner));
                LoginFragment.getBundle(owner).putInt("content_type", 1002);
                ((PDSDKMainActivity) LoginFragment.hostActivity(owner)).switchFragment("PDActivationFragment", LoginFragment.getBundle(owner));
                break;
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int code, Object obj) {
        // The reply object must be an ApiResult, or the cast throws.
        onLoginSuccess(code, (ApiResult) obj);
    }
}
