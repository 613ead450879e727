/*
 * Asks the player to confirm the exit and reports the choice once the dialog closes. Confirm runs
 * the push exit step and sets confirmed; every close then reaches onDismiss, which reports 1103 if
 * confirmed and 1104 otherwise.
 */
package com.obvanix.pd.UI.Exit;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.third.push.impl.PushAccessImpl;

/**
 * The PD exit confirmation: confirm reports 1103; cancel, back or any other close reports 1104.
 */
public class ExitDialog extends BaseDialogFragment implements View.OnClickListener {
    private Activity activity;
    private View confirmButton;
    /**
     * False unless confirm was tapped, so back or outside dismissal reports 1104.
     */
    private boolean confirmed;

    public static void show(Activity activity) {
        ExitDialog dialog = new ExitDialog();
        dialog.setStyle(STYLE_NORMAL, ResIdUtil.getStyleId("pd_sdk_main_dialog"));
        dialog.show(activity.getFragmentManager(), "pd_exit");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResIdUtil.getLayoutId("pd_sdk_dialog_exit", activity), container, false);
        confirmButton = view.findViewById(ResIdUtil.getViewId("pd_sdk_exit_confirm"));
        confirmButton.setOnClickListener(this);
        view.findViewById(ResIdUtil.getViewId("pd_sdk_exit_cancel")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            confirmed = true;
            // Runs before the dismiss, so the push exit has started before 1103 is reported.
            PushAccessImpl.PDPushExit(activity);
        }
        // Both buttons close the dialog; the report happens in onDismiss.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every close, with a null message.
        PlatformCallbackHandle.callBackResult(confirmed ? 1103 : 1104, (String) null);
    }
}
