package com.obvanix.sdk.game.platform;

import android.app.Activity;

public class PlatformGame { // SKELETON
    private static PlatformGame gameHandle;
    public static PlatformGame getGameHandle() { if (gameHandle == null) gameHandle = new PlatformGame(); return gameHandle; }
    public void doSaveImageToPhotoLibrary(Activity activity, String jpegPath) { }
}
