/*
 * Validates the typed account and password, stores them in the argument bundle and sends the login
 * with a callback that receives this fragment. The callbacks reach its fields and the host through
 * the static accessors and handle methods. Guest login starts at once with the host's progress,
 * and WeChat login sends an auth request through the host's wxApi. Registration and retrieval open
 * overlays that share the same bundle.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.ToastUtil;
import com.obvanix.pd.common.ValidateUtils;
import com.obvanix.pd.password.AccountApi;
import com.obvanix.pd.password.RequestCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Account login screen, with guest and WeChat login and the links to phone registration and
 * password retrieval. After activation it logs in again with the name and password it kept in the
 * bundle.
 */
public class LoginFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity activity;
    private Bundle args;
    private EditText accountInput;
    private EditText pwdInput;
    private View loginButton, guestButton, wechatButton, registerButton, retrieveButton, backButton;
    /**
     * These fields are written only through the static setters; nothing in this class reads them
     * directly.
     */
    private String activationAccountId;
    private String token;
    private String userId;
    private String openId;

    public static LoginFragment newInstance(Bundle args) {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResIdUtil.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Static accessors for package-level callback classes, which cannot reach the private fields
     * directly.
     */
    static Activity hostActivity(LoginFragment owner) { return owner.activity; }
    static Bundle getBundle(LoginFragment owner) { return owner.args; }
    static void setActivationAccountId(LoginFragment owner, String id) { owner.activationAccountId = id; }
    static String getActivationAccountId(LoginFragment owner) { return owner.activationAccountId; }
    static void setToken(LoginFragment owner, String v) { owner.token = v; }
    static String getToken(LoginFragment owner) { return owner.token; }
    /**
     * Returns the same token field as getToken; there is no separate WeChat token.
     */
    static String getWeixinToken(LoginFragment owner) { return owner.token; }
    static void setUserId(LoginFragment owner, String v) { owner.userId = v; }
    static String getUserId(LoginFragment owner) { return owner.userId; }
    static void setOpenId(LoginFragment owner, String v) { owner.openId = v; }
    static String getOpenId(LoginFragment owner) { return owner.openId; }

    static void handleLoginResult(LoginFragment owner, String data) {
        ((PDSDKMainActivity) owner.activity).loginDone(data);
    }

    /**
     * Same effect as handleLoginResult: both pass the data to the host's loginDone.
     */
    static void handleGuestLoginResult(LoginFragment owner, String data) {
        ((PDSDKMainActivity) owner.activity).loginDone(data);
    }

    /** Guest login is not allowed here (10111107): the guest button goes away. */
    static void handleGuestLoginRejected(LoginFragment owner) {
        // The button is hidden only in this view, so a new view shows it again.
        owner.guestButton.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResIdUtil.getLayoutId("pd_sdk_fragment_login", activity), container, false);
        accountInput = (EditText) view.findViewById(ResIdUtil.getViewId("pd_sdk_login_account"));
        pwdInput = (EditText) view.findViewById(ResIdUtil.getViewId("pd_sdk_login_password"));
        loginButton = bind(view, "pd_sdk_login_commit");
        guestButton = bind(view, "pd_sdk_login_guest");
        wechatButton = bind(view, "pd_sdk_login_wechat");
        registerButton = bind(view, "pd_sdk_login_register");
        retrieveButton = bind(view, "pd_sdk_login_retrieve");
        backButton = bind(view, "pd_sdk_login_back");
        // The bundle shared with the other screens. login_name pre-fills the account field, and a
        // null leaves it empty.
        args = getArguments();
        accountInput.setText(args.getString("login_name"));
        // Back from the activation screen: the same account logs in again.
        if (args.getBoolean("activated")) {
            // Removed first so a recreated view does not log in again.
            args.remove("activated");
            pwdInput.setText(args.getString("login_password"));
            // Goes through the same validation as a tapped login, with ActivationLoginCallback in
            // place of LoginCallback.
            login(new ActivationLoginCallback(this));
        }
        return view;
    }

    /**
     * Finds a view by resource name and makes this fragment its click listener.
     */
    private View bind(View view, String name) {
        View v = view.findViewById(ResIdUtil.getViewId(name));
        v.setOnClickListener(this);
        return v;
    }

    /**
     * Validation failures only show a toast; no progress is shown and no request is sent.
     */
    private void login(RequestCallback callback) {
        String account = accountInput.getText().toString();
        String password = pwdInput.getText().toString();
        // Either account format is accepted; a name failing both is rejected.
        if (!ValidateUtils.isValidAccount(account) && !ValidateUtils.isValidAltAccount(account)) {
            ToastUtil.show(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_error_account")));
            return;
        }
        if (!ValidateUtils.isValidPassword(password)) {
            ToastUtil.show(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_error_Password")));
            return;
        }
        // Stored before the request so screens after it, such as activation, can log in again with
        // them.
        args.putString("login_name", account);
        args.putString("login_password", password);
        ((PDSDKMainActivity) activity).showProgress(activity.getString(ResIdUtil.getStringId("pd_sdk_msg_logining")), new NoOpCompleteListener(this));
        AccountApi.login(activity, account, password, callback);
    }

    private void loginWithWechat() {
        // wxApi is a static field of the host activity.
        if (PDSDKMainActivity.wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for the user's profile; the state string comes back with the
            // answer and can be matched there.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_pd_auth";
            PDSDKMainActivity.wxApi.sendReq(req);
        } else {
            PDLog.e("未安装微信！");
            Toast.makeText(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_error_not_find_wechat")), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        PDSDKMainActivity host = (PDSDKMainActivity) activity;
        if (v == loginButton) {
            login(new LoginCallback(this));
        } else if (v == guestButton) {
            // Unlike GuestLoginFragment, there is no confirm dialog here: the request starts on
            // the first tap.
            host.showProgress(activity.getString(ResIdUtil.getStringId("pd_sdk_msg_logining")), new NoOpCompleteListener(this));
            AccountApi.guestLogin(activity, new GuestLoginCallback(this));
        } else if (v == wechatButton) {
            loginWithWechat();
        } else if (v == registerButton) {
            host.showOverlay(PhoneRegisterFragment.newInstance(args));
        } else if (v == retrieveButton) {
            // The typed name is copied into the bundle first so the retrieve dialog can start from
            // it.
            args.putString("login_name", accountInput.getText().toString());
            host.showOverlay(RetrievePwdDialog.newInstance(args));
        } else if (v == backButton) {
            // Passes false, like the other screens after the first; the first screens pass true.
            host.back(false);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling acts like the back button.
        super.onCancel(dialog);
        ((PDSDKMainActivity) activity).back(false);
    }
}
