package com.obvanix.pd;

import android.app.Activity;
import android.os.Bundle;

/**
 * The PD SDK's entry: starts the login UI and the QR login.
 */
public class PDManager {
    private static PDManager instance;

    public static PDManager getInstance() {
        if (instance == null) {
            instance = new PDManager();
        }
        return instance;
    }

    /** Opens the PD login UI (PDSDKMainActivity); its result goes through PDReflectResult. */
    public void doStartLogin(Activity activity) { } // SKELETON (login UI)

    /** Confirms the scanned uuid with the server using the logged-in token. */
    public void doStartQRLogin(Activity activity, Bundle bundle) { } // SKELETON (QR login)
}
