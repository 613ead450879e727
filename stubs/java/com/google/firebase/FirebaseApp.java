package com.google.firebase;

import android.content.Context;

public class FirebaseApp { // SKELETON
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) { return null; }
}
