/*
 * Confirm-button listener that runs GuestLoginFragment's confirm handler first and only then
 * dismisses the confirm dialog.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final GuestLoginFragment owner;

    ConfirmClickListener(GuestLoginFragment _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(View v) {
        GuestLoginFragment.handleConfirm(owner);
        GuestLoginFragment.getConfirmDialog(owner).dismiss();
    }
}
