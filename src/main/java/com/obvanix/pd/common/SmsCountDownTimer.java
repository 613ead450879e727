package com.obvanix.pd.common;

import android.os.CountDownTimer;
import android.widget.Button;

public class SmsCountDownTimer extends CountDownTimer { // SKELETON
    public SmsCountDownTimer(long millisInFuture, long countDownInterval) { super(millisInFuture, countDownInterval); }
    public void setButton(Button button) { }
    public void setRetryText(String text) { }
    @Override public void onTick(long millisUntilFinished) { }
    @Override public void onFinish() { }
}
