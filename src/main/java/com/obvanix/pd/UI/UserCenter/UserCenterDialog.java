/*
 * The user center as a plain Dialog with at most one open at a time, kept in the static current.
 * show dismisses any earlier one before building a new one, and hide closes and clears it. A tap
 * on change checks the new password and sends it with the old one, the stored token and the latest
 * saved account's user id. This object is also the request callback: onStart disables the change
 * button and both outcomes enable it again, and only success clears the fields and shows a toast.
 */
package com.obvanix.pd.UI.UserCenter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanix.pd.account.Account;
import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.ToastUtil;
import com.obvanix.pd.common.UserInfoStore;
import com.obvanix.pd.common.ValidateUtils;
import com.obvanix.pd.password.ChangePasswordApi;
import com.obvanix.pd.password.RequestCallback;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;

import java.util.List;

/**
 * The PD user center: the logged-in account's name, the change-password form and the QR login
 * scan button.
 */
public class UserCenterDialog implements View.OnClickListener, RequestCallback<ApiResult> {
    /**
     * The open dialog, or null; show and hide keep it to at most one.
     */
    private static UserCenterDialog current;

    private final Activity activity;
    private final Dialog dialog;
    private final EditText oldPwd;
    private final EditText newPwd;
    private final Button change;

    private UserCenterDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, ResIdUtil.getStyleId("pd_sdk_main_dialog"));
        dialog.setContentView(ResIdUtil.getLayoutId("pd_sdk_usercenter", activity));
        ((TextView) dialog.findViewById(ResIdUtil.getViewId("pd_sdk_usercenter_account"))).setText(
                activity.getString(ResIdUtil.getStringId("pd_sdk_usercenter_account"), UserInfoStore.getUserInfo("account")));
        oldPwd = dialog.findViewById(ResIdUtil.getViewId("pd_sdk_usercenter_old_pwd"));
        newPwd = dialog.findViewById(ResIdUtil.getViewId("pd_sdk_usercenter_new_pwd"));
        change = dialog.findViewById(ResIdUtil.getViewId("pd_sdk_usercenter_change"));
        change.setOnClickListener(this);
        dialog.findViewById(ResIdUtil.getViewId("pd_sdk_usercenter_scan")).setOnClickListener(this);
    }

    public static void show(Activity activity) {
        hide();
        current = new UserCenterDialog(activity);
        current.dialog.show();
    }

    public static void hide() {
        if (current != null) {
            current.dialog.dismiss();
            current = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Only two views have this listener, so any view other than change is the scan button.
        if (view != change) {
            new ChannelAccessImpl().doStartQrcodeLogin(activity, "");
            return;
        }
        // Only the new password is checked here; the old one is sent as typed.
        if (!ValidateUtils.isValidPassword(newPwd.getText().toString())) {
            ToastUtil.show(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_error_Password")));
            return;
        }
        // The latest saved login gives the user id; with none saved, "" is sent.
        List<Account> recent = AccountManager.getInstance().getAccountDao().getRecentAccounts(1);
        ChangePasswordApi.changePassword(activity, oldPwd.getText().toString(), newPwd.getText().toString(),
                UserInfoStore.getUserInfo("token"), recent.isEmpty() ? "" : recent.get(0).getUserId(), this);
    }

    @Override
    public void onStart() {
        // Disabled while the request runs, so a second tap cannot send it again.
        change.setEnabled(false);
    }

    @Override
    public void onSuccess(int statusCode, ApiResult data) {
        change.setEnabled(true);
        oldPwd.setText("");
        newPwd.setText("");
        ToastUtil.show(activity, activity.getString(ResIdUtil.getStringId("pd_sdk_usercenter_changed")));
    }

    @Override
    public void onFailed(int statusCode, String failMsg, Object result) {
        change.setEnabled(true);
    }
}
