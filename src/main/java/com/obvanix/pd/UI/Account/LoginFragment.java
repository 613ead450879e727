package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.pd.UI.Base.BaseDialogFragment;

public class LoginFragment extends BaseDialogFragment { // SKELETON
    static Activity hostActivity(LoginFragment owner) { return null; }
    static Bundle getBundle(LoginFragment owner) { return null; }
    static void handleLoginResult(LoginFragment owner, String data) { }
    static void handleGuestLoginResult(LoginFragment owner, String data) { }
    static void handleGuestLoginRejected(LoginFragment owner) { }
    static void setActivationAccountId(LoginFragment owner, String id) { }
    static String getActivationAccountId(LoginFragment owner) { return null; }
    static void setToken(LoginFragment owner, String v) { }
    static String getToken(LoginFragment owner) { return null; }
    static void setUserId(LoginFragment owner, String v) { }
    static String getUserId(LoginFragment owner) { return null; }
    static void setOpenId(LoginFragment owner, String v) { }
    static String getOpenId(LoginFragment owner) { return null; }
    static String getWeixinToken(LoginFragment owner) { return null; }
}
