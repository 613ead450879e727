/*
 * Hosts the PD login screens and routes their results. The handler takes numbered messages: 1 is
 * WeChat's sign-in answer, 2 ends a finished login, and 4 and 0 open the login or real-name screen
 * with the message's data. switchFragment always dismisses the tagged screen and overlay before
 * adding the next screen, so one screen shows at a time. loginDone parses a login reply, saves the
 * account, reports success or failure through PDReflectResult and then closes the activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.password.AccountApi;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Hosts the PD login screens (DialogFragments): one screen at a time under the tag "pd_screen",
 * dialogs opened over it under "pd_overlay", and the loading dialog.
 */
public class PDSDKMainActivity extends Activity {
    /**
     * Set to the latest created activity in onCreate.
     */
    public static PDSDKMainActivity instance;
    /**
     * Created and registered in onCreate with the "wx_app_id" property.
     */
    public static IWXAPI wxApi;
    /**
     * The shown loading dialog, or null; showProgress replaces it and hideProgress closes and
     * clears it.
     */
    private LoadingDialog loading;
    /**
     * The LoginFragment most recently created by switchFragment; case 1 hands it to the WeChat
     * login callbacks.
     */
    private LoginFragment loginFragment;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case 1: // WeChat's answer from WXEntryActivity
                    // A missing errCode reads as -1, so an answer without one is dropped, as is
                    // any whose state differs.
                    if (data.getInt("errCode", -1) != 0 || !"wechat_pd_auth".equals(data.getString("state"))) {
                        break;
                    }
                    // With no login screen yet, one is created and the pending add is run at once,
                    // so the screen is attached before the login call reports to it.
                    if (loginFragment == null) {
                        switchFragment("PDSDKLoginFragment", new Bundle());
                        getFragmentManager().executePendingTransactions();
                    }
                    showProgress(getString(ResIdUtil.getStringId("pd_sdk_msg_logining")), new NoOpCompleteListener(loginFragment));
                    AccountApi.weixinOpenLogin(PDSDKMainActivity.this, data.getString("code"), new WeixinLoginCallback(loginFragment));
                    break;
                case 2: // login done
                    hideProgress();
                    finish();
                    break;
                case 4: // open_id bound to no account: log in with an account
                    switchFragment("PDSDKLoginFragment", data);
                    break;
                case 0: // certification needed, data has open_id and certification_flag
                    switchFragment("PDSDKCertificationFragment", data);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        String appId = PropertiesUtil.getCommPro(this, "wx_app_id");
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.registerApp(appId);
        // Only on a fresh start; after recreation the FragmentManager brings back the dialogs
        // itself.
        if (savedInstanceState == null) {
            showFirstScreen(new Bundle());
        }
    }

    void showFirstScreen(Bundle bundle) {
        // Only emptiness matters: one saved login or more opens auto-login, none opens the guest
        // screen.
        boolean saved = !AccountManager.getInstance().getAccountDao().getRecentAccounts(5).isEmpty();
        switchFragment(saved ? "PDSDKAutoLoginFragment" : "PDSDKMainFragment", bundle);
    }

    /** Back on a screen: the first screens cancel the login, the others go back to the first. */
    void back(boolean firstScreen) {
        // A first screen reports a cancel with an empty bundle, then closes; any other screen
        // returns to the first screen.
        if (firstScreen) {
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_CANCEL, new Bundle());
            finish();
        } else {
            showFirstScreen(new Bundle());
        }
    }

    /** A login answer {"userid","token","login_name","nickname","account_type"}: saved and reported. */
    void loginDone(String data) {
        dismissLoading();
        Bundle result = new Bundle();
        try {
            // getString throws on a missing login_name, token or userid, which lands in the catch
            // and reports a failure with token "errorToken".
            JSONObject json = new JSONObject(data);
            String name = json.getString("login_name");
            // The type is always "ACCOUNT"; a missing account_type is saved as "".
            AccountManager.getInstance().saveAccount(name, json.getString("token"), json.getString("userid"),
                    "ACCOUNT", json.optString("account_type"));
            result.putString("token", json.getString("token"));
            result.putString("userid", json.getString("userid"));
            result.putString("account_id", name);
            // With no nickname the login name is reported instead.
            result.putString("nickname", json.optString("nickname", name));
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, result);
        } catch (Exception e) {
            PDLog.e(e);
            result.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, result);
        }
        // Runs after both success and failure.
        finish();
    }

    public void showProgress(String text, AccountCompleteListener listener) {
        // Closing the old dialog first keeps at most one loading dialog open.
        hideProgress();
        loading = new LoadingDialog(this, text, listener);
        loading.show();
    }

    public void hideProgress() {
        if (loading != null) {
            loading.close();
            loading = null;
        }
    }

    public void dismissLoading() {
        hideProgress();
    }

    public void switchFragment(String name, Bundle bundle) {
        FragmentManager fm = getFragmentManager();
        // State loss is allowed so the switch still works after the activity has saved its state.
        for (String tag : new String[]{"pd_screen", "pd_overlay"}) {
            DialogFragment shown = (DialogFragment) fm.findFragmentByTag(tag);
            if (shown != null) {
                shown.dismissAllowingStateLoss();
            }
        }
        DialogFragment screen;
        switch (name) {
            case "PDSDKMainFragment":
                screen = GuestLoginFragment.newInstance(bundle);
                break;
            case "PDSDKLoginFragment":
            // Both names build a LoginFragment and record it in loginFragment.
            case "PDSDKLoginFragmentSpinner":
                screen = loginFragment = LoginFragment.newInstance(bundle);
                break;
            case "PDSDKAutoLoginFragment":
                screen = AutoLoginDialog.newInstance(bundle);
                break;
            case "PDActivationFragment":
                screen = ActivationFragment.newInstance(bundle);
                break;
            case "PDSDKCertificationFragment":
                screen = CertificationFragment.newInstance(bundle);
                break;
            default:
                // The old dialogs are already dismissed, so an unknown name leaves no screen
                // showing.
                PDLog.e("no screen " + name);
                return;
        }
        fm.beginTransaction().add(screen, "pd_screen").commitAllowingStateLoss();
    }

    /** Shows a dialog over the current screen (retrieve password, register, WeChat relogin). */
    void showOverlay(DialogFragment dialog) {
        // The screen stays beneath; the next switchFragment dismisses this overlay with it.
        getFragmentManager().beginTransaction().add(dialog, "pd_overlay").commitAllowingStateLoss();
    }
}
