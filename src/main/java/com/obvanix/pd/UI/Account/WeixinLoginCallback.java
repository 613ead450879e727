/*
 * Handles the reply to a WeChat open login started from LoginFragment. Success stores the token,
 * userid and open_id from the response on the fragment and then requests the WeChat nickname. The
 * nickname reply reports the login to PDReflectResult and saves the account under a wechat_ name,
 * while parse or nickname failures report RESULT_CODE_FAIL with the token errorToken. Messages go
 * to PDSDKMainActivity.instance.handler, so that instance must exist.
 */
package com.obvanix.pd.UI.Account;

import android.os.Bundle;
import android.os.Message;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.common.CertificationHelper;
import com.obvanix.pd.password.AccountApi;
import com.obvanix.pd.password.RequestCallback;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

class WeixinLoginCallback implements RequestCallback {
    final LoginFragment owner;

    WeixinLoginCallback(LoginFragment _owner) {
        owner = _owner;
    }

    public void onWeixinSuccess(int accountType, ApiResult result) {
        PDLog.i("weixin open login success");
        try {
            JSONObject data = new JSONObject(result.getData().toString());
            // All three keys are required; a missing one throws and is reported below as a failed
            // login, with no nickname request sent.
            LoginFragment.setToken(owner, data.getString("token"));
            LoginFragment.setUserId(owner, data.getString("userid"));
            LoginFragment.setOpenId(owner, data.getString("open_id"));

            // The request uses the open id just stored and the fragment's WeChat token, not the
            // token from this response.
            AccountApi.requestWeixinNickname(PDSDKMainActivity.instance, LoginFragment.getOpenId(owner), LoginFragment.getWeixinToken(owner), new RequestCallback() {
                public void onNickSuccess(int accountType, JSONObject json) {
                    PDLog.i("weixin request nick success");
                    ((PDSDKMainActivity) LoginFragment.hostActivity(owner)).dismissLoading();
                    try {
                        String nick = json.getString("nickname");

                        Bundle loginResult = new Bundle();
                        loginResult.putString("token", LoginFragment.getToken(owner));
                        loginResult.putString("userid", LoginFragment.getUserId(owner));
                        // The nickname serves as the account_id and, with a wechat_ prefix, as the
                        // nickname. For nick abc these are abc and wechat_abc.
                        loginResult.putString("account_id", nick);
                        loginResult.putString("nickname", "wechat_" + nick);

                        // The success report comes before saveAccount. An exception from saving is
                        // caught below and sends a failure report as well.
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, loginResult);

                        AccountManager.getInstance().saveAccount("wechat_" + nick,
                                LoginFragment.getToken(owner),
                                LoginFragment.getUserId(owner),
                                "ACCOUNT",
                                "wx_acc_type");
                    } catch (Exception e) {
                        // Reached when nickname is missing from the reply or when building the
                        // report or saving throws.
                        Bundle loginResult = new Bundle();
                        loginResult.putString("token", "errorToken");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, loginResult);
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg, Object info) {
                    // A nickname failure reports a failed login even though the open login itself
                    // succeeded.
                    PDLog.e("weixin request nick failed " + errorCode + " " + errorMsg);
                    Bundle loginResult = new Bundle();
                    loginResult.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, loginResult);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int code, Object obj) {
                    onNickSuccess(code, (JSONObject) obj);
                }
            });
        } catch (Exception e) {
            // Covers a malformed response, a missing key, or an exception thrown while issuing the
            // nickname request.
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle loginResult = new Bundle();
            loginResult.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, loginResult);
        }
        // Message what 2 is posted whether or not parsing succeeded, right after the nickname
        // request is issued rather than after its reply.
        Message msg = new Message();
        msg.what = 2;
        PDSDKMainActivity.instance.handler.sendMessage(msg);
    }

    @Override
    public void onFailed(int errorCode, String errorMsg, Object info) {
        ((PDSDKMainActivity) LoginFragment.hostActivity(owner)).dismissLoading();

        Message msg = new Message();
        Bundle bundle = new Bundle();

        // For 10112608, the open_id from info is stored on a what-4 message.
        switch (errorCode) {
            case 10112608:
                msg = new Message();
                msg.what = 4;
                // optString does not throw when open_id is absent, unlike getString in the next
                // case, but info must still be a JSONObject instance for the cast.
                bundle.putString("open_id", ((JSONObject) info).optString("open_id"));
                msg.setData(bundle);
                PDSDKMainActivity.instance.handler.sendMessage(msg);
                break;
            case 10112609:
                try {
                    JSONObject jsonObj = new JSONObject(info.toString());
                    // The flag is read from info cast to JSONObject, while open_id comes from the
                    // reparsed copy. Both must succeed, or the catch skips posting.
                    String certification_flag = CertificationHelper.getCertificationFlag((JSONObject) info);
                    bundle.putString("certification_flag", certification_flag);
                    bundle.putString("open_id", jsonObj.getString("open_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                    PDLog.e("解析微信验证json异常");
                    break;
                }
                msg.setData(bundle);
                PDSDKMainActivity.instance.handler.sendMessage(msg);
                break;

        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int code, Object obj) {
        onWeixinSuccess(code, (ApiResult) obj);
    }
}
