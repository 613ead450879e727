/*
 * Completion listener for AutoLoginDialog whose onComplete does nothing.
 */
package com.obvanix.pd.UI.Account;

class AutoLoginDialogListener implements AccountCompleteListener {
    final AutoLoginDialog owner;

    AutoLoginDialogListener(AutoLoginDialog _owner) {
        owner = _owner;
    }

    @Override
    public void onComplete() {
    }
}
