/*
 * Collects a real name and an id number and sends them with the bundle's userid, token and
 * open_id. On success it turns the server data into the login result passed to the host's
 * loginDone. Before that it adds login_name and account_type, so the account is saved like the
 * login that led here. Back and cancel leave without certifying, and a failure only closes the
 * progress.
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
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name certification of the account in the bundle (userid and token); the server's answer
 * is the login result.
 */
public class CertificationFragment extends BaseDialogFragment implements View.OnClickListener, AccountCompleteListener {
    private Activity activity;
    private Bundle args;
    private EditText nameInput, idInput;
    private View commitButton, backButton;

    public static CertificationFragment newInstance(Bundle args) {
        CertificationFragment fragment = new CertificationFragment();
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
        View view = inflater.inflate(ResIdUtil.getLayoutId("pd_sdk_fragment_certification", activity), container, false);
        // This is the same bundle as the screen before; login_name, account_type, open_id, userid
        // and token are read from it.
        args = getArguments();
        nameInput = (EditText) view.findViewById(ResIdUtil.getViewId("pd_sdk_certification_name"));
        idInput = (EditText) view.findViewById(ResIdUtil.getViewId("pd_sdk_certification_idnumber"));
        commitButton = view.findViewById(ResIdUtil.getViewId("pd_sdk_certification_commit"));
        backButton = view.findViewById(ResIdUtil.getViewId("pd_sdk_certification_back"));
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
        String name = nameInput.getText().toString().trim();
        String idNumber = idInput.getText().toString().trim();
        // Both fields are required after trimming; there is no format check here.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            ToastUtil.show(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_error_certification")));
            return;
        }
        ((PDSDKMainActivity) activity).showProgress(activity.getString(ResIdUtil.getStringId("pd_sdk_msg_logining")), this);
        // open_id may be absent from the bundle; whatever getString returns is passed on.
        AccountApi.certify(activity, args.getString("userid"), args.getString("token"), args.getString("open_id"), name, idNumber, new RequestCallback<ApiResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, ApiResult data) {
                // Saved as the account certified: a saved account under its name and type, a
                // WeChat user (open_id) as a direct WeChat login saves it.
                String result = data.getData().toString();
                try {
                    JSONObject json = new JSONObject(result);
                    // account_type takes precedence, so a bundle with both keys keeps the saved
                    // account's name and type.
                    if (args.containsKey("account_type")) {
                        result = json.put("login_name", args.getString("login_name")).put("account_type", args.getString("account_type")).toString();
                    } else if (args.containsKey("open_id")) {
                        // A missing nickname gives the login_name "wechat_" with nothing after it,
                        // since optString returns an empty string.
                        result = json.put("login_name", "wechat_" + json.optString("nickname")).put("account_type", "wx_acc_type").toString();
                    }
                } catch (JSONException e) {
                    // On a parse error, result still holds the unmodified server text, so the
                    // login still completes without the added fields.
                    PDLog.e(e);
                }
                ((PDSDKMainActivity) activity).loginDone(result);
            }

            // A failure only closes the progress; the typed name and number stay for another try.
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
        // Cancelling acts like the back button.
        super.onCancel(dialog);
        ((PDSDKMainActivity) activity).back(false);
    }
}
