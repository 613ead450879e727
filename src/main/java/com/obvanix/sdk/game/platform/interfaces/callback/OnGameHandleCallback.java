package com.obvanix.sdk.game.platform.interfaces.callback;

import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;

/**
 * The game's handler: every platform result arrives as {"state_code":N,...} in onCommonResult.
 */
public interface OnGameHandleCallback {
    void onPlatformConfig(PlatformConfigAble platformConfigAble);

    void onCommonResult(String result);
}
