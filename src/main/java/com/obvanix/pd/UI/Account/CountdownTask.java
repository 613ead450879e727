/*
 * Timer task that, when run, sets GuestLoginFragment's busy flag to false.
 */
package com.obvanix.pd.UI.Account;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final GuestLoginFragment owner;

    CountdownTask(GuestLoginFragment _owner) {
        owner = _owner;
    }

    @Override
    public void run() {
        GuestLoginFragment.setBusy(owner, false);
    }
}
