/*
 * Shows two buttons. Guest login goes through a confirm dialog and handleConfirm; account login
 * switches the host to the login screen with the same bundle. handleConfirm blocks repeats with
 * the busy flag, shows the host's progress and sends the guest request with
 * DialogGuestLoginCallback. The static handle methods take the login data or a failure code for
 * this fragment, and the other accessors give package-level listener classes access to its state.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.TimerConfig;
import com.obvanix.pd.password.AccountApi;

import java.util.Timer;

/**
 * First screen when no account is saved: guest login (after a confirm dialog) or account login.
 * A rejected guest login offers the switch to account login. Back cancels the login.
 */
public class GuestLoginFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity activity;
    private Bundle args;
    private View guestButton, accountButton;
    /**
     * The guest confirm dialog, kept so other code can reach it through getConfirmDialog.
     */
    private Dialog confirmDialog;
    private Dialog switchDialog;
    /**
     * True from an accepted confirm until setBusy clears it. Meanwhile the guest button and
     * further confirms are ignored.
     */
    private boolean busy = false;

    public static GuestLoginFragment newInstance(Bundle args) {
        GuestLoginFragment fragment = new GuestLoginFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResIdUtil.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Static accessors let package-level listener and task classes read and change this fragment's
     * private state.
     */
    static Activity hostActivity(GuestLoginFragment owner) { return owner.activity; }
    static Bundle getBundle(GuestLoginFragment owner) { return owner.args; }
    static Dialog getConfirmDialog(GuestLoginFragment owner) { return owner.confirmDialog; }
    static Dialog getSwitchDialog(GuestLoginFragment owner) { return owner.switchDialog; }
    static void setBusy(GuestLoginFragment owner, boolean busy) { owner.busy = busy; }

    /** Guest login confirmed: one request per TimerConfig.getSubmitInterval(). */
    static void handleConfirm(GuestLoginFragment owner) {
        if (owner.busy) {
            return;
        }
        owner.busy = true;
        // A new Timer is made for each accepted confirm; CountdownTask receives this fragment
        // after TimerConfig.getSubmitInterval() ms.
        new Timer().schedule(new CountdownTask(owner), TimerConfig.getSubmitInterval());
        ((PDSDKMainActivity) owner.activity).showProgress(owner.activity.getString(ResIdUtil.getStringId("pd_sdk_msg_logining")), new EmptyCompleteListener(owner));
        AccountApi.guestLogin(owner.activity, new DialogGuestLoginCallback(owner));
    }

    /** 10111107 (no guest login for this device) offers the account login; the rest was toasted. */
    static void handleGuestLoginFailure(GuestLoginFragment owner, int code, String msg, Object info) {
        // Any other code leaves no dialog here.
        if (code == 10111107) {
            // The dialog is kept in a field so getSwitchDialog can hand it to other code.
            owner.switchDialog = owner.smallDialog(msg, "pd_sdk_btn_account_login",
                    new SwitchToLoginClickListener(owner), new CancelClickListener(owner));
        }
    }

    static void handleGuestLoginResult(GuestLoginFragment owner, String data) {
        ((PDSDKMainActivity) owner.activity).loginDone(data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResIdUtil.getLayoutId("pd_sdk_fragment_main", activity), container, false);
        // The bundle from the host, handed unchanged to the login screen.
        args = getArguments();
        guestButton = view.findViewById(ResIdUtil.getViewId("pd_sdk_main_guest"));
        accountButton = view.findViewById(ResIdUtil.getViewId("pd_sdk_main_account"));
        guestButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        return view;
    }

    /** A message with an ok and a cancel button; the back key is swallowed. */
    private Dialog smallDialog(String text, String okText, View.OnClickListener ok, View.OnClickListener cancel) {
        Dialog dialog = new Dialog(activity, ResIdUtil.getStyleId("pd_sdk_main_dialog"));
        dialog.setContentView(ResIdUtil.getLayoutId("pd_sdk_dialog_confirm", activity));
        ((TextView) dialog.findViewById(ResIdUtil.getViewId("pd_sdk_confirm_text"))).setText(text);
        Button okButton = (Button) dialog.findViewById(ResIdUtil.getViewId("pd_sdk_confirm_ok"));
        okButton.setText(ResIdUtil.getStringId(okText));
        okButton.setOnClickListener(ok);
        dialog.findViewById(ResIdUtil.getViewId("pd_sdk_confirm_cancel")).setOnClickListener(cancel);
        dialog.setOnKeyListener(new BackKeyListener(this));
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // While a guest login is in progress the guest button does nothing, so no second confirm
        // dialog opens.
        if (v == guestButton && !busy) {
            confirmDialog = smallDialog(activity.getString(ResIdUtil.getStringId("pd_sdk_msg_guest_confirm")), "pd_sdk_btn_ok",
                    new ConfirmClickListener(this), new DismissClickListener(this));
        } else if (v == accountButton) {
            ((PDSDKMainActivity) activity).switchFragment("PDSDKLoginFragment", args);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Passes true like AutoLoginDialog, unlike the screens opened from here.
        super.onCancel(dialog);
        ((PDSDKMainActivity) activity).back(true);
    }
}
