package com.obvanix.pd.UI.Account;

/**
 * Completion listener for GuestLoginFragment whose onComplete does nothing.
 */
class EmptyCompleteListener implements AccountCompleteListener {
    final GuestLoginFragment owner;

    EmptyCompleteListener(GuestLoginFragment _owner) {
        owner = _owner;
    }

    @Override
    public void onComplete() {
    }
}
