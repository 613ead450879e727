/*
 * Registers an account with a mobile number as a dialog over the login screen. A tap on get-code
 * checks the number and asks for an SMS code. A tap on commit checks number, code and password in
 * that order, marks the fragment busy, schedules a ResendCountdownTask, keeps the number and
 * password, shows the host's loading dialog and sends the registration. The static accessors hand
 * this state to the callback objects, which receive the fragment as owner, and busy is cleared
 * only through setBusy. The countdown is bound to the get-code button when the view is built and
 * is cancelled on destroy.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.SmsCountDownTimer;
import com.obvanix.pd.common.TimerConfig;
import com.obvanix.pd.common.ToastUtil;
import com.obvanix.pd.common.ValidateUtils;
import com.obvanix.pd.password.AccountApi;

import java.util.Timer;

/**
 * Registration with a mobile number: SMS code (with countdown), then the account is created and
 * logged in by the auto-login screen with that number and password. Shown over the login screen.
 */
public class PhoneRegisterFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity activity;
    private Bundle args;
    private EditText phoneInput, codeInput, pwdInput;
    private Button getCodeButton;
    private View commitButton, backButton;
    /**
     * The extra 100 ms makes the first tick, which comes at once with about 60100 ms left, show
     * "60s" rather than "59s".
     */
    private SmsCountDownTimer countDownTimer = new SmsCountDownTimer(60100L, 1000L);
    private String loginName;
    private String password;
    /**
     * Set on commit; this class never clears it, only setBusy does.
     */
    private boolean busy = false;

    public static PhoneRegisterFragment newInstance(Bundle args) {
        PhoneRegisterFragment fragment = new PhoneRegisterFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResIdUtil.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Static package-level accessors that take the fragment as owner, for use by classes outside
     * it.
     */
    static Activity hostActivity(PhoneRegisterFragment owner) { return owner.activity; }
    static Bundle getBundle(PhoneRegisterFragment owner) { return owner.args; }
    static SmsCountDownTimer getCountDownTimer(PhoneRegisterFragment owner) { return owner.countDownTimer; }
    static String getLoginName(PhoneRegisterFragment owner) { return owner.loginName; }
    static String getPassword(PhoneRegisterFragment owner) { return owner.password; }
    static void setBusy(PhoneRegisterFragment owner, boolean busy) { owner.busy = busy; }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resources and toasts; commit casts it to PDSDKMainActivity, so the host must be
        // that activity.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResIdUtil.getLayoutId("pd_sdk_fragment_register", activity), container, false);
        args = getArguments();
        phoneInput = (EditText) view.findViewById(ResIdUtil.getViewId("pd_sdk_register_phone"));
        codeInput = (EditText) view.findViewById(ResIdUtil.getViewId("pd_sdk_register_code"));
        pwdInput = (EditText) view.findViewById(ResIdUtil.getViewId("pd_sdk_register_password"));
        getCodeButton = (Button) view.findViewById(ResIdUtil.getViewId("pd_sdk_register_getcode"));
        commitButton = view.findViewById(ResIdUtil.getViewId("pd_sdk_register_commit"));
        backButton = view.findViewById(ResIdUtil.getViewId("pd_sdk_register_back"));
        getCodeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Binds the timer to its button and retry text here; onTick and onFinish need both.
        countDownTimer.setButton(getCodeButton);
        countDownTimer.setRetryText(activity.getString(ResIdUtil.getStringId("pd_sdk_btn_getcode_again")));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they no longer touch this fragment's button after destroy.
        countDownTimer.cancel();
    }

    /**
     * Shows the named error string as a toast when the check fails and passes the result through.
     */
    private boolean checked(boolean valid, String error) {
        if (!valid) {
            ToastUtil.show(activity, activity.getString(ResIdUtil.getStringId(error)));
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        // Read on every tap, back included.
        String phone = phoneInput.getText().toString();
        if (v == backButton) {
            dismissAllowingStateLoss();
        } else if (v == getCodeButton) {
            if (checked(ValidateUtils.isValidAltAccount(phone), "pd_sdk_error_account")) {
                AccountApi.requestPhoneCode(activity, phone, new PhoneCodeCallback(this));
            }
        } else if (v == commitButton) {
            // A second commit while a request runs only shows a toast.
            if (busy) {
                ToastUtil.show(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_toast_network_connecting")));
                return;
            }
            String code = codeInput.getText().toString();
            String pwd = pwdInput.getText().toString();
            // && stops at the first failing check, so one toast shows: with a bad number and a bad
            // code, only the account error appears.
            if (checked(ValidateUtils.isValidAltAccount(phone), "pd_sdk_error_account")
                    && checked(ValidateUtils.isValidCode(code), "pd_sdk_error_phonecode_str")
                    && checked(ValidateUtils.isValidPassword(pwd), "pd_sdk_error_Password")) {
                busy = true;
                // A new Timer for each submit fires once, after TimerConfig's 3000 ms.
                new Timer().schedule(new ResendCountdownTask(this), TimerConfig.getSubmitInterval());
                // Kept so the auto-login screen can log in with the new account.
                loginName = phone;
                password = pwd;
                ((PDSDKMainActivity) activity).showProgress(activity.getString(ResIdUtil.getStringId("pd_sdk_msg_registering")), new RegisterNoOpListener(this));
                AccountApi.registerByPhone(activity, phone, code, pwd, new RegisterByPhoneCallback(this));
            }
        }
    }
}
