package com.wl.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;

import com.unity3d.player.UnityPlayer;

/**
 * Reads and writes the system clipboard through the current activity; getText also sees text
 * copied in other apps.
 */
public class ClipboardTool {

    /**
     * Set by the first setText task, or by getText from the current activity.
     */
    public static ClipboardManager clipboard = null;

    public static void setText(final String text) {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            LogHandle.e("ClipboardTool, setText, UnityPlayer.currentActivity is NULL");
            return;
        }

        // The clip is set later on the UI thread, so setText returns before the clipboard changes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                if (null == clipboard) {
                    LogHandle.e("ClipboardTool, activity.getSystemService(Activity.CLIPBOARD_SERVICE), NULL");
                    return;
                }

                ClipData textCd = ClipData.newPlainText("data", text);

                clipboard.setPrimaryClip(textCd);
            }
        });
    }

    /**
     * Returns "" if there is no clipboard, no primary clip, or the clip is not plain text.
     * Only item 0 is read.
     */
    public String getText() {
        String text = "";
        if (null == clipboard && UnityPlayer.currentActivity != null) {
            clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
        }
        if (null == clipboard
                || !clipboard.hasPrimaryClip()
                || !clipboard.getPrimaryClipDescription().hasMimeType(
                ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return text;
        }
        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
        text = item.getText().toString();
        return text;
    }

}
