/*
 * Gives the game one shared handle for copying a JPEG file on disk into the device photo library.
 * getGameHandle creates the instance on first use. doSaveImageToPhotoLibrary opens the source
 * file, inserts a MediaStore image row, then streams the bytes into that row. On an IO or runtime
 * failure it removes the row it inserted, so no empty entry is left behind.
 */
package com.obvanix.sdk.game.platform;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The game's handle on the platform: saves the game's pictures to the photo library.
 */
public class PlatformGame {
    private static PlatformGame gameHandle;

    public static PlatformGame getGameHandle() {
        // The instance is created on the first call and the same one is returned afterwards.
        if (gameHandle == null) {
            gameHandle = new PlatformGame();
        }
        return gameHandle;
    }

    /** Copies the JPEG at jpegPath into a new MediaStore image; a failure is only logged. */
    public void doSaveImageToPhotoLibrary(Activity activity, String jpegPath) {
        File file = new File(jpegPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = null;
        // The source file is opened before the row is inserted, so a missing file fails before any
        // MediaStore row exists to clean up.
        try (InputStream in = new FileInputStream(file)) {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buf = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        } catch (IOException | RuntimeException e) {
            PDLog.e("save image failed: " + e);
            // uri is non-null only once insert has returned a row, so the delete touches only a
            // row this call created.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
        }
    }
}
