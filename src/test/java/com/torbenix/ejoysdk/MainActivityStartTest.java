package com.torbenix.ejoysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void onlineStartInitsZiLongAndShowsUnityPlayer() {
        ActivityController<MainActivity> c = GameTestSupport.launch();
        MainActivity a = c.get();
        assertTrue(a.mUnityPlayer instanceof UnityPlayer);
        assertEquals(a.mUnityPlayer, ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(a.mUnityPlayer.hasWindowFocus);
        assertNull(ShadowDialog.getLatestDialog());

        GameTestSupport.startLua(a);
        assertEquals("ejoysdk loader ready", GameTestSupport.lua("return 'ejoysdk loader ready'"));
        assertEquals("3", GameTestSupport.lua("return 1 + 2"));
        c.pause().stop();
        assertTrue(GameTestSupport.idleUntil(() -> GameTestSupport.callbacks().contains("APP_EVENT 1 {}")));
    }

    @Test
    public void offlineStartShowsNetworkErrorDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = GameTestSupport.launch().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(a.mUnityPlayer != null);
    }
}
