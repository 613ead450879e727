/*
 * Wraps a non-cancellable progress view built in code and arms a timeout on each show. close stops
 * the timer and dismisses the dialog. The static accessors expose the finished flag and the
 * listener to package-level helpers.
 */
package com.obvanix.pd.UI.Account;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvanix.pd.common.ResIdUtil;

import java.util.Timer;

/**
 * Progress dialog of the login screens. It cannot be cancelled and closes itself after TIMEOUT ms
 * (LoadingTimeoutTask), then calls its listener.
 */
public class LoadingDialog extends Dialog {
    /**
     * 20 000 ms, that is 20 seconds.
     */
    static final long TIMEOUT = 20000L;
    private final AccountCompleteListener listener;
    private final Timer timer = new Timer();
    /**
     * Readable and settable only through the static helpers.
     */
    private boolean finished = false;

    public LoadingDialog(Context context, String text, AccountCompleteListener listener) {
        super(context, ResIdUtil.getStyleId("pd_sdk_main_dialog"));
        this.listener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        layout.addView(textView);
        setContentView(layout);
        setCancelable(false);
    }

    static boolean isFinished(LoadingDialog d) { return d.finished; }

    static void setFinished(LoadingDialog d, boolean f) { d.finished = f; }

    static AccountCompleteListener getListener(LoadingDialog d) { return d.listener; }

    @Override
    public void show() {
        super.show();
        timer.schedule(new LoadingTimeoutTask(this), TIMEOUT);
    }

    public void close() {
        // A cancelled java.util.Timer cannot schedule again, so show() on a closed instance throws
        // IllegalStateException; make a new dialog instead.
        timer.cancel();
        if (isShowing()) {
            dismiss();
        }
    }
}
