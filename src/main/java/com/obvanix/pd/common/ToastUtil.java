package com.obvanix.pd.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts from any thread by posting them to the main looper.
 */
public class ToastUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, String message) {
        mainHandler.post(new TextToast(context, message));
    }

    public static void show(Context context, int resId) {
        mainHandler.post(new ResourceToast(context, resId));
    }

    private static final class TextToast implements Runnable {
        final Context context;
        final String message;

        TextToast(Context context, String message) {
            this.context = context;
            this.message = message;
        }

        /**
         * Shows the text as a short toast.
         */
        public void run() {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    private static final class ResourceToast implements Runnable {
        final Context context;
        final int resId;

        ResourceToast(Context context, int resId) {
            this.context = context;
            this.resId = resId;
        }

        /**
         * Shows the string resource as a short toast.
         */
        public void run() {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
