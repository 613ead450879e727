/*
 * Sends the code the user typed for the account id in the argument bundle. On success it hands the
 * same bundle to the next screen so that screen can log in. The host PDSDKMainActivity owns the
 * progress dialog: it is shown before the request and dismissed in both callbacks. Back and cancel
 * return without activating.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.ToastUtil;
import com.obvanix.pd.password.AccountApi;
import com.obvanix.pd.password.RequestCallback;

/**
 * Activation of the account "accountid" with a code; then back to the screen that logged in
 * (content_type 1002: the login screen, which logs in again; else the auto-login screen).
 */
public class ActivationFragment extends BaseDialogFragment implements View.OnClickListener, AccountCompleteListener {
    private Activity activity;
    /**
     * The argument bundle, shared with the screen that opened this one and passed on unchanged
     * except for the activated flag.
     */
    private Bundle args;
    private EditText codeInput;
    private View commitButton, backButton;

    public static ActivationFragment newInstance(Bundle args) {
        ActivationFragment fragment = new ActivationFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResIdUtil.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResIdUtil.getLayoutId("pd_sdk_fragment_activation", activity), container, false);
        args = getArguments();
        codeInput = (EditText) view.findViewById(ResIdUtil.getViewId("pd_sdk_activation_code"));
        commitButton = view.findViewById(ResIdUtil.getViewId("pd_sdk_activation_commit"));
        backButton = view.findViewById(ResIdUtil.getViewId("pd_sdk_activation_back"));
        commitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            ((PDSDKMainActivity) activity).back(false);
            return;
        }
        String code = codeInput.getText().toString().trim();
        // An empty or all-space code is rejected before any request is sent.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_error_activation_code")));
            return;
        }
        ((PDSDKMainActivity) activity).showProgress(activity.getString(ResIdUtil.getStringId("pd_sdk_msg_logining")), this);
        AccountApi.activate(activity, args.getString("accountid"), code, new RequestCallback<ApiResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, ApiResult data) {
                PDSDKMainActivity host = (PDSDKMainActivity) activity;
                host.dismissLoading();
                // Only content_type 1002 takes the login-screen path; any other value, or none,
                // goes to the auto-login screen.
                if (args.getInt("content_type") == 1002) {
                    // LoginFragment reads this flag on creation, removes it and logs in again with
                    // the name and password kept in the bundle.
                    args.putBoolean("activated", true);
                    host.switchFragment("PDSDKLoginFragment", args);
                } else {
                    host.switchFragment("PDSDKAutoLoginFragment", args);
                }
            }

            // A failure only closes the progress, and the typed code stays so the user can try
            // again.
            @Override
            public void onFailed(int statusCode, String failMsg, Object result) {
                ((PDSDKMainActivity) activity).dismissLoading();
            }
        });
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog acts like the back button.
        super.onCancel(dialog);
        ((PDSDKMainActivity) activity).back(false);
    }
}
