/*
 * Completion listener for PhoneRegisterFragment with an empty onComplete.
 */
package com.obvanix.pd.UI.Account;

class RegisterNoOpListener implements AccountCompleteListener {
    final PhoneRegisterFragment owner;

    RegisterNoOpListener(PhoneRegisterFragment _owner) {
        owner = _owner;
    }

    @Override
    public void onComplete() {
    }
}
