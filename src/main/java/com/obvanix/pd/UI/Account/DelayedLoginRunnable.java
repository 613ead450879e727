/*
 * Runnable for a LoadingTimeoutTask that closes its loading dialog and fires the dialog's
 * completion listener, guarded by the dialog's finished flag.
 */
package com.obvanix.pd.UI.Account;

class DelayedLoginRunnable implements Runnable {
    final LoadingTimeoutTask owner;

    DelayedLoginRunnable(LoadingTimeoutTask _owner) {
        owner = _owner;
    }

    @Override
    public void run() {
        if (!LoadingDialog.isFinished(owner.dialog)) {
            owner.dialog.close();
            LoadingDialog.getListener(owner.dialog).onComplete();
            // The flag is set after the listener runs, so a listener that throws leaves it false.
            LoadingDialog.setFinished(owner.dialog, true);
        }
    }
}
