package com.obvanix.pd.UI.Account;

public class LoadingDialog { // SKELETON
    static boolean isFinished(LoadingDialog d) { return false; }
    static void setFinished(LoadingDialog d, boolean f) { }
    static AccountCompleteListener getListener(LoadingDialog d) { return null; }
    public void close() { }
}
