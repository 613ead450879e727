/*
 * Click listener that closes GuestLoginFragment's switch dialog and does nothing else.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final GuestLoginFragment owner;

    CancelClickListener(GuestLoginFragment _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(View v) {
        GuestLoginFragment.getSwitchDialog(owner).dismiss();
    }
}
