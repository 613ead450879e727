package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.common.SmsCountDownTimer;

public class PhoneRegisterFragment extends BaseDialogFragment { // SKELETON
    static Activity hostActivity(PhoneRegisterFragment owner) { return null; }
    static Bundle getBundle(PhoneRegisterFragment owner) { return null; }
    static SmsCountDownTimer getCountDownTimer(PhoneRegisterFragment owner) { return null; }
    static String getLoginName(PhoneRegisterFragment owner) { return null; }
    static String getPassword(PhoneRegisterFragment owner) { return null; }
    static void setBusy(PhoneRegisterFragment owner, boolean busy) { }
}
