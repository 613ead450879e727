package com.obvanix.pd.UI.Account;

import android.view.View;

/**
 * Closes the confirm dialog without calling handleConfirm.
 */
class DismissClickListener implements View.OnClickListener {
    final GuestLoginFragment owner;

    DismissClickListener(GuestLoginFragment _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(View v) {
        GuestLoginFragment.getConfirmDialog(owner).dismiss();
    }
}
