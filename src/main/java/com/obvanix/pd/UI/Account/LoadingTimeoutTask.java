package com.obvanix.pd.UI.Account;

import java.util.TimerTask;

class LoadingTimeoutTask extends TimerTask { // SKELETON
    LoadingDialog dialog;
    @Override public void run() { }
}
