/*
 * Click listener that opens the login screen with GuestLoginFragment's bundle and then dismisses
 * the fragment's switch dialog.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;

class SwitchToLoginClickListener implements View.OnClickListener {
    final GuestLoginFragment owner;

    SwitchToLoginClickListener(GuestLoginFragment _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(View v) {
        ((PDSDKMainActivity) GuestLoginFragment.hostActivity(owner)).switchFragment("PDSDKLoginFragment", GuestLoginFragment.getBundle(owner));
        GuestLoginFragment.getSwitchDialog(owner).dismiss();
    }
}
