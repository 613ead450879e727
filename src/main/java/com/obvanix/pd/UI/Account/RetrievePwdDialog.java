/*
 * Presents the password-recovery form as a dialog, where the user enters an account, an SMS code
 * and a new password. onAttach stores the host activity before onCreateView runs. onCreateView
 * then binds the views, reads the arguments and links the countdown to the get-code button, in
 * that order. The get-code button validates the account and asks UserRequest for a code, and the
 * request callback drives the countdown. The commit button validates all three fields and submits
 * them. On success the same arguments bundle, now holding the login name and new password, goes to
 * the host activity so it can switch to the auto-login fragment.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.SmsCountDownTimer;
import com.obvanix.pd.common.TimerConfig;
import com.obvanix.pd.common.ToastUtil;
import com.obvanix.pd.common.ValidateUtils;
import com.obvanix.pd.password.RequestCallback;
import com.obvanix.pd.password.UserRequest;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

public class RetrievePwdDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Host activity stored in onAttach and used for every toast and string lookup. Submitting
     * casts it to PDSDKMainActivity, so the host must be that class.
     */
    private Activity activity;
    private Bundle args;

    private ImageView backButton;
    private EditText accountInput;
    private EditText codeInput;
    private EditText pwdInput;
    private Button getCodeButton;
    private Button commitButton;
    private CheckBox showPwdCheckBox;

    /**
     * Values last read from the inputs; the submit success handler reads account and password from
     * here to fill the auto-login arguments.
     */
    private String account;
    private String code;
    private String password;

    /**
     * Created with 60100L and 1000L. initData ties it to the get-code button and its retry label;
     * the code request's onStart starts it, and its onFailed calls onFinish to end it early.
     */
    private SmsCountDownTimer countDownTimer = new SmsCountDownTimer(60100L, 1000L);

    /**
     * True from a commit click until startCooldown's timer thread clears it. While it is set,
     * further commit clicks only show a connecting toast.
     */
    private boolean submitting = false;


    /**
     * The caller's bundle is attached as the arguments, which initData reads and then changes. The
     * SDK dialog style is looked up by name.
     */
    public static RetrievePwdDialog newInstance(Bundle args) {
        RetrievePwdDialog fragment = new RetrievePwdDialog();
        fragment.setArguments(args);

        fragment.setStyle(STYLE_NORMAL, ResIdUtil.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is looked up with the activity stored in onAttach. bindViews has to run
        // first because initData and bindListeners use the bound views.
        View convertView = inflater.inflate(ResIdUtil.getLayoutId("pd_sdk_dialog_user_retrieve_pwd", this.activity), container, false);
        bindViews(convertView);
        initData();
        bindListeners();
        return convertView;
    }

    protected void bindViews(View convertView){
        backButton = (ImageView)convertView.findViewById(ResIdUtil.getViewId("pd_sdk_user_retrieve_back"));
        accountInput = (EditText)convertView.findViewById(ResIdUtil.getViewId("pd_sdk_user_retrieve_account"));
        codeInput = (EditText)convertView.findViewById(ResIdUtil.getViewId("pd_sdk_user_retrieve_code"));
        pwdInput = (EditText)convertView.findViewById(ResIdUtil.getViewId("pd_sdk_user_retrieve_pwd"));
        getCodeButton = (Button)convertView.findViewById(ResIdUtil.getViewId("pd_sdk_user_retrieve_getcode"));
        commitButton = (Button)convertView.findViewById(ResIdUtil.getViewId("pd_sdk_user_retrieve_commit"));
        showPwdCheckBox = (CheckBox)convertView.findViewById(ResIdUtil.getViewId("pd_sdk_user_retrieve_show_pwd"));
    }

    protected void initData(){
        // The arguments must have been set, as newInstance does, or getString throws here. A
        // non-empty login_name prefills the account field.
        args = getArguments();
        String loginName = args.getString("login_name");
        if(!TextUtils.isEmpty(loginName)){
            accountInput.setText(loginName);
        }
        countDownTimer.setButton(getCodeButton);
        countDownTimer.setRetryText(activity.getString(ResIdUtil.getStringId("pd_sdk_btn_getcode_again")));
        // Writes content_type 1008 into the arguments bundle, the same bundle that is later handed
        // on to the auto-login fragment.
        args.putInt("content_type",1008);
    }

    protected void bindListeners(){
        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        showPwdCheckBox.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizes the dialog window from dimension resources each time it resumes; getDialog() is
        // non-null here when the fragment is shown as a dialog.
        int width = getResources().getDimensionPixelSize(ResIdUtil.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResIdUtil.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    private void togglePasswordVisibility() {
        // The CheckBox toggles before its click listener runs, so isChecked already holds the new
        // state: checked shows the password as plain text, unchecked masks it again.
        if (showPwdCheckBox.isChecked()) {
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void closeDialog(){
        dismissAllowingStateLoss();
    }

    private void requestGetCode() {
        account= accountInput.getText().toString();
        // The account passes if either the primary or the alternate format accepts it; otherwise a
        // toast is shown and no request is made.
        if(!ValidateUtils.isValidAccount(account)&&!ValidateUtils.isValidAltAccount(account)){
            PDLog.e("帐号格式错误");
            ToastUtil.show(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_error_account")));
            return;
        }

        if (!(ValidateUtils.isValidAccount(account)|| ValidateUtils.isValidAltAccount(account))) {
            return;
        }
            // UserRequest calls onFailed itself for local problems such as no network or an empty
            // device id, so the countdown is reset in those cases too.
            UserRequest.requestRetrieveCode(activity, account, new RequestCallback<ApiResult>() {

                @Override
                public void onSuccess(int statusCode, ApiResult data) {
                    handleSuccess(statusCode,data);
                }

                // Success only logs, and the countdown is left running.
                public void handleSuccess(int statusCode, ApiResult data){
                    PDLog.i("RetrieveGetCode onSuccess");
                }

                @Override
                public void onFailed(int statusCode, String failMsg, Object result) {
                    PDLog.e("RetrieveGetCode failed "+statusCode +" "+ failMsg);
                    // Ends the countdown early so the button can be tapped again at once; a
                    // closed dialog has none.
                    if (countDownTimer != null) {
                        countDownTimer.onFinish();
                    }
                }

                @Override
                public void onStart() {
                    countDownTimer.start();//开始定时器
                }
            });
    }

    private void submitRetrieve() {
        account= accountInput.getText().toString();
        code = codeInput.getText().toString();
        password = pwdInput.getText().toString();
        // Checks run in the order account, code, password; only the first failure is reported, and
        // nothing is sent.
        if(!ValidateUtils.isValidAccount(account)&&!ValidateUtils.isValidAltAccount(account)){
            ToastUtil.show(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_error_account")));
            return;
        }
        if(!ValidateUtils.isValidCode(code)){
            ToastUtil.show(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_error_phonecode_str")));
            return;
        }
        if(!ValidateUtils.isValidPassword(password)){
            ToastUtil.show(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_error_Password")));
            return;
        }
            // Every branch of this callback casts the activity to PDSDKMainActivity. onStart shows
            // a progress message with an empty completion listener, and both onFailed and
            // handleSuccess hide it.
            UserRequest.retrievePassword(activity, account, code, password, new RequestCallback<ApiResult>() {



                @Override
                public void onSuccess(int statusCode, ApiResult data) {
                    handleSuccess(statusCode,data);
                }

                @Override
                public void onFailed(int statusCode, String failMsg, Object result) {
                    PDLog.e("Retrieve failed "+statusCode +" "+ failMsg);
                    ((PDSDKMainActivity) activity).hideProgress();
                }

                @Override
                public void onStart() {
                    ((PDSDKMainActivity)activity).showProgress((String)activity.getText(ResIdUtil.getStringId("pd_sdk_msg_changepasswording")), new AccountCompleteListener() {
                        @Override
                        public void onComplete() {
                        }
                    });
                }

                public void handleSuccess(int statusCode, ApiResult data){
                    PDLog.i("Retrieve onSuccess");
                    ((PDSDKMainActivity) activity).hideProgress();

                    // Reuses the dialog's arguments bundle. It writes content_type 1008, the
                    // account and the new password in plain form before handing the bundle to the
                    // auto-login fragment.
                    args.putInt("content_type",1008);
                    args.putString("login_name", account);
                    args.putString("login_password",password);
                    ((PDSDKMainActivity) activity).switchFragment("PDSDKAutoLoginFragment",args);
                }
            });
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by resource name on each click, and the checks are independent ifs
        // rather than a chain.
        if(v.getId() == ResIdUtil.getViewId("pd_sdk_user_retrieve_back")){
            closeDialog();
        }
        if(v.getId() == ResIdUtil.getViewId("pd_sdk_user_retrieve_getcode")){
            requestGetCode();
        }
        if(v.getId() == ResIdUtil.getViewId("pd_sdk_user_retrieve_show_pwd")){
            togglePasswordVisibility();
        }
        if(v.getId() == ResIdUtil.getViewId("pd_sdk_user_retrieve_commit")){
            // The flag is set and the cooldown started before validation, so even a form that
            // submitRetrieve rejects locks the commit button for the whole cooldown.
            if(!submitting){
                submitting = true;
                startCooldown();
                // Only exceptions thrown while validating or building the request reach this
                // catch; failures reported later arrive through the callback's onFailed.
                try
                {
                    submitRetrieve();
                }
                catch (Exception e)
                {
                    PDLog.e("网络请求异常");
                    Toast.makeText(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_error_connect_net")), Toast.LENGTH_SHORT).show();
                }
            }
            else if(submitting){
                Toast.makeText(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_toast_network_connecting")),  Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each call creates a new Timer with its own background thread, which ends once the flag
     * clears after TimerConfig.getSubmitInterval() ms.
     */
    public void startCooldown(){
        final Timer timer = new Timer();
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                submitting = false;
                timer.cancel();
            }
        };
        // The delay comes from TimerConfig, so the cooldown length is set there rather than in
        // this dialog.
        timer.schedule(timerTask, TimerConfig.getSubmitInterval());
    }

    @Override
    public void onDestroy() {
        // Stops the countdown, then drops view, timer and input references once the fragment is
        // destroyed.
        super.onDestroy();
        countDownTimer.cancel();
        backButton = null;
        accountInput = null;
        codeInput = null;
        pwdInput = null;
        getCodeButton = null;
        commitButton = null;
        showPwdCheckBox = null;
        countDownTimer = null;
        account = null;
        code = null;
        password = null;
    }
}
