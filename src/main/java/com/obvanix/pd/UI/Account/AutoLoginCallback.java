/*
 * Handles the reply to an auto-login request made from AutoLoginDialog for one saved account,
 * whose user id, token, login name and account type are captured at construction. Success
 * dismisses loading and hands the response data to the dialog. On failure the error code picks the
 * path: 10112409 opens activation with the parsed accountid, and 10112410 and 10112411 open
 * certification with the captured credentials. 404 does nothing further, and any other code
 * removes the selected saved account and refreshes the dialog's list, closing the dialog when none
 * remain.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.common.CertificationHelper;
import com.obvanix.pd.password.RequestCallback;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

class AutoLoginCallback implements RequestCallback {
    final AutoLoginDialog owner;
    final String userId;
    final String token;
    final String loginName;
    /**
     * Kept as a string; inside onLoginSuccess the int parameter of the same name hides this field.
     */
    final String accountType;

    AutoLoginCallback(AutoLoginDialog _owner, String _userId, String _token, String _loginName, String _accountType) {
        owner = _owner;
        userId = _userId;
        token = _token;
        loginName = _loginName;
        accountType = _accountType;
    }

    public void onLoginSuccess(int accountType, ApiResult result) {
        PDLog.i("auto login success");
        ((PDSDKMainActivity) AutoLoginDialog.hostActivity(owner)).dismissLoading();
        AutoLoginDialog.handleLoginResult(owner, result.getData().toString());
    }

    @Override
    public void onFailed(int errorCode, String errorMsg, Object info) {
        PDLog.e("auto login failed  " + errorCode + " " + errorMsg);
        // Loading is dismissed on every failure.
        ((PDSDKMainActivity) AutoLoginDialog.hostActivity(owner)).dismissLoading();
        switch (errorCode) {
            // A transport failure keeps the saved account.
            case 404:
                break;

            case 10112409:
                // If parsing fails, the break does not switch screens.
                String nAccountid = "";
                try {
                    // The info object is parsed from its string form, so any object whose toString
                    // gives JSON text works here.
                    JSONObject jsonObj = new JSONObject(info.toString());
                    nAccountid = jsonObj.getString("accountid");
                } catch (Exception e) {
                    e.printStackTrace();
                    PDLog.e("解析激活用的accountid失败");
                    break;
                }
                // Content type 1011 and the accountid are written only after a successful parse.
                AutoLoginDialog.getBundle(owner).putInt("content_type", 1011);
                AutoLoginDialog.getBundle(owner).putString("accountid", nAccountid);
                ((PDSDKMainActivity) AutoLoginDialog.hostActivity(owner)).switchFragment("PDActivationFragment", AutoLoginDialog.getBundle(owner));

                break;
            case 10112410:
            case 10112411:
                AutoLoginDialog.getBundle(owner).putInt("content_type", 1011);
                AutoLoginDialog.getBundle(owner).putString("userid", userId);
                AutoLoginDialog.getBundle(owner).putString("token", token);
                AutoLoginDialog.getBundle(owner).putString("login_name", loginName);
                // This case casts info directly to JSONObject, so here info must be a JSONObject
                // instance and not just JSON text.
                String certification_flag = CertificationHelper.getCertificationFlag((JSONObject) info);
                AutoLoginDialog.getBundle(owner).putString("certification_flag", certification_flag);
                AutoLoginDialog.getBundle(owner).putString("account_type", accountType);
                ((PDSDKMainActivity) AutoLoginDialog.hostActivity(owner)).switchFragment("PDSDKCertificationFragment", AutoLoginDialog.getBundle(owner));
                break;
            default:
                try {
                    // Deletes the entry at the selected index through the dialog's own DAO. An
                    // out-of-range index throws, is caught below, and leaves the list unchanged.
                    AutoLoginDialog.getAccountDao(owner).delete(AutoLoginDialog.getAccountList(owner).get(AutoLoginDialog.getSelectedIndex(owner)));
                    // Reloads the list from the account manager's DAO through
                    // getRecentAccounts(5).
                    AutoLoginDialog.setAccountList(owner, AccountManager.getInstance().getAccountDao().getRecentAccounts(5));
                    // The selection resets to the first entry because the old index may now lie
                    // past the end of the list. For example, index 2 in a list of 3 is out of
                    // range once one account is deleted.
                    AutoLoginDialog.setSelectedIndex(owner, 0);
                    AutoLoginDialog.getAdapter(owner).setData(AutoLoginDialog.getAccountList(owner));

                    // With no saved account left, the dialog has nothing to offer, so it returns
                    // to the main screen and closes itself.
                    if (AutoLoginDialog.getAccountList(owner).size() == 0) {
                        AutoLoginDialog.getAccountText(owner).setText(null);
                        AutoLoginDialog.getBundle(owner).putInt("content_type", 1011);
                        ((PDSDKMainActivity) AutoLoginDialog.hostActivity(owner)).switchFragment("PDSDKMainFragment", AutoLoginDialog.getBundle(owner));
                        owner.dismissAllowingStateLoss();
                    } else {
                        // Otherwise the first remaining account's login name is shown, matching
                        // the reset selection of index 0.
                        AutoLoginDialog.getAccountText(owner).setText(AutoLoginDialog.getAccountList(owner).get(0).getLoginName());
                        AutoLoginDialog.refreshAccountView(owner);
                        AutoLoginDialog.getAdapter(owner).setData(AutoLoginDialog.getAccountList(owner));
                    }
                } catch (Exception e1) {
                    // Any failure in the delete-and-refresh steps is only logged, and steps
                    // already completed are not undone.
                    PDLog.e(e1);
                }
                break;
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int code, Object obj) {
        // Casts to ApiResult; onLoginSuccess receives the code as its account type but does not
        // use it.
        onLoginSuccess(code, (ApiResult) obj);
    }
}
