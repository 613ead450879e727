/*
 * Stand-in for Firebase's FirebaseApp (Google's Firebase AARs are not served): the process's
 * default Firebase app, set up once with its options.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (defaultApp != null) {
            throw new IllegalStateException("the Firebase app is set up already");
        }
        defaultApp = new FirebaseApp(options);
        return defaultApp;
    }

    /** The default app, or null before initializeApp. */
    public static synchronized FirebaseApp getInstance() {
        return defaultApp;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
