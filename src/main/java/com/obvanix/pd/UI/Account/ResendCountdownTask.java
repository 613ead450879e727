/*
 * Timer task that, when run, clears PhoneRegisterFragment's busy flag by setting it to false.
 */
package com.obvanix.pd.UI.Account;

import java.util.TimerTask;

class ResendCountdownTask extends TimerTask {
    final PhoneRegisterFragment owner;

    ResendCountdownTask(PhoneRegisterFragment _owner) {
        owner = _owner;
    }

    @Override
    public void run() {
        PhoneRegisterFragment.setBusy(owner, false);
    }
}
