/*
 * Dialog key listener for GuestLoginFragment. Returning true for the back key keeps that key from
 * closing the dialog, and it does so for both press and release events. Any other key returns
 * false and gets default handling.
 */
package com.obvanix.pd.UI.Account;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final GuestLoginFragment owner;

    BackKeyListener(GuestLoginFragment _owner) {
        owner = _owner;
    }

    // 4 is KeyEvent.KEYCODE_BACK: the back key is consumed
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
