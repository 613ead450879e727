package com.obvanix.pd.common;

import android.content.Context;
import android.widget.Toast;

final class ToastUtil$1
        implements Runnable {
    final Context context;
    final String message;

    ToastUtil$1(Context context, String s) {
        this.context = context;
        message = s;
    }

    /**
     * Shows the text as a short toast; 0 is Toast.LENGTH_SHORT.
     */
    public void run() {
        Toast.makeText(context, message, 0).show();
    }
}
