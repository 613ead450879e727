/*
 * Checks MainActivity's start paths and the helpers the game engine calls on it. An online launch
 * puts a UnityPlayer first in the content view and runs Lua once startLua binds a state. An
 * offline launch shows a network error dialog and creates no player. The other tests cover asset
 * loading, battery level and photo saving, and check that lifecycle, configuration, focus and
 * input reach the player and that ClipboardTool reads and writes the system clipboard.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;
import com.wl.clipboard.ClipboardTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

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
        // Expects the player as the first child of android.R.id.content.
        assertEquals(a.mUnityPlayer, ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(a.mUnityPlayer.hasWindowFocus);
        assertNull(ShadowDialog.getLatestDialog());

        GameTestSupport.startLua(a);
        assertEquals("ejoysdk loader ready", GameTestSupport.lua("return 'ejoysdk loader ready'"));
        assertEquals("3", GameTestSupport.lua("return 1 + 2"));
        // The emoji takes 4 bytes in UTF-8, so Lua's # gives 4, and the emoji text itself must
        // survive the trip through doString and getLastResult.
        assertEquals("\uD83D\uDE00 4", GameTestSupport.lua("return '\uD83D\uDE00 ' .. #'\uD83D\uDE00'"));
        // Stopping raises APP_EVENT 1, which now reaches Lua because a state is bound.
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
        // Offline, launch stops at the dialog and no player is created.
        assertFalse(a.mUnityPlayer != null);
    }

    @Test
    public void helpersTheEngineCalls() throws Exception {
        MainActivity a = GameTestSupport.launch().get();
        assertTrue(a.loadAssetAsString("ejoysdk_lua/ejoysdk_loader.lua").contains("ejoysdk_callbacks"));
        // A missing asset yields null from loadAsset but an empty string from loadAssetAsString.
        assertNull(a.loadAsset("missing.lua"));
        assertEquals("", a.loadAssetAsString("missing.lua"));
        // A level of 2 on a scale of 3 must give 67, so the 66.7 fraction is not truncated to 66.
        a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 2).putExtra(BatteryManager.EXTRA_SCALE, 3));
        assertEquals(67, a.getBatteryPercentage());
        assertEquals(a.findViewById(android.R.id.content), a.GetRootView());

        File jpeg = File.createTempFile("shot", ".jpg");
        // The bytes open with the JPEG start marker; the saved stream must match the file byte for
        // byte.
        Files.write(jpeg.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2});
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Writes to image row 1, the id the insert is expected to receive, are captured in saved.
        shadowOf(a.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        a.SavePhoto(jpeg.getPath());
        ContentValues row = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), saved.toByteArray());
    }

    @Test
    public void unityPlayerGetsLifecycleInputAndClipboardUsesIt() {
        ActivityController<MainActivity> c = GameTestSupport.launch();
        MainActivity a = c.get();
        UnityPlayer p = a.mUnityPlayer;
        // setup already resumed once, so a pause and resume leaves one pause and two resumes.
        c.pause().resume();
        assertEquals(1, p.pauseCount);
        assertEquals(2, p.resumeCount);
        Configuration config = new Configuration();
        a.onConfigurationChanged(config);
        assertEquals(config, p.lastConfiguration);
        a.onWindowFocusChanged(false);
        assertFalse(p.hasWindowFocus);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        assertTrue(a.dispatchKeyEvent(key));
        assertEquals(key, p.lastEvent);
        // The key, the touch and the generic motion each pass one event to the player: three in
        // all.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertTrue(a.onTouchEvent(touch));
        assertTrue(a.onGenericMotionEvent(touch));
        assertEquals(3, p.eventCount);

        // Clears the static clipboard field so this test does not start with one held from
        // earlier.
        ClipboardTool.clipboard = null;
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "pasted"));
        assertEquals("pasted", new ClipboardTool().getText());
        ClipboardTool.setText("copied");
        assertEquals("copied", new ClipboardTool().getText());
        // Destroying the activity must make the player quit.
        c.pause().stop().destroy();
        assertTrue(p.quit);
    }
}
