/*
 * Handler tied to a LoginFragment; handleMessage defers to the base Handler and then reads the
 * message's what code.
 */
package com.obvanix.pd.UI.Account;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final LoginFragment owner;

    MessageHandler(LoginFragment _owner) {
        owner = _owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int code = msg.what;
    }
}
