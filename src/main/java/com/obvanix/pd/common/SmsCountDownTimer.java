package com.obvanix.pd.common;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts the seconds left on the get-code button, which stays disabled until the end; on finish
 * (also when called early) it stops and shows the retry text on an enabled button.
 */
public class SmsCountDownTimer extends CountDownTimer {
    private Button button;
    private String retryText;

    public SmsCountDownTimer(long millisInFuture, long countDownInterval) { super(millisInFuture, countDownInterval); }

    public void setButton(Button button) { this.button = button; }

    public void setRetryText(String text) { this.retryText = text; }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        cancel();
        button.setEnabled(true);
        button.setText(retryText);
    }
}
