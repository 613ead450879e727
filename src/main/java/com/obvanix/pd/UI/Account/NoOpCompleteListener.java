/*
 * Completion listener for LoginFragment whose onComplete does nothing.
 */
package com.obvanix.pd.UI.Account;

class NoOpCompleteListener implements AccountCompleteListener {
    final LoginFragment owner;

    NoOpCompleteListener(LoginFragment _owner) {
        owner = _owner;
    }

    @Override
    public void onComplete() {
    }
}
