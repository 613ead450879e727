package com.obvanix.pd.common;

import android.content.Context;
import android.widget.Toast;

final class ToastUtil$2
        implements Runnable {
    final Context context;
    final int resId;

    ToastUtil$2(Context context, int i) {
        this.context = context;
        resId = i;
    }

    /**
     * Shows the string resource as a short toast; 0 is LENGTH_SHORT.
     */
    public void run() {
        Toast.makeText(context, resId, 0).show();
    }
}
