package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.obvanix.pd.UI.Base.BaseDialogFragment;

public class GuestLoginFragment extends BaseDialogFragment { // SKELETON
    static Activity hostActivity(GuestLoginFragment owner) { return null; }
    static Bundle getBundle(GuestLoginFragment owner) { return null; }
    static Dialog getConfirmDialog(GuestLoginFragment owner) { return null; }
    static Dialog getSwitchDialog(GuestLoginFragment owner) { return null; }
    static void handleConfirm(GuestLoginFragment owner) { }
    static void handleGuestLoginFailure(GuestLoginFragment owner, int code, String msg, Object info) { }
    static void handleGuestLoginResult(GuestLoginFragment owner, String data) { }
    static void setBusy(GuestLoginFragment owner, boolean busy) { }
}
