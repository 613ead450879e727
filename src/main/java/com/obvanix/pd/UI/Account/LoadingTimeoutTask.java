package com.obvanix.pd.UI.Account;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Runs on the loading dialog's Timer thread when the timeout ends and hands the close to the main
 * thread.
 */
class LoadingTimeoutTask extends TimerTask {
    final LoadingDialog dialog;

    LoadingTimeoutTask(LoadingDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new DelayedLoginRunnable(this));
    }
}
