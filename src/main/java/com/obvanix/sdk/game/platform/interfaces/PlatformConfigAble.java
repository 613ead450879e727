/*
 * Marker type the game receives in OnGameHandleCallback.onPlatformConfig; it declares no members.
 */
package com.obvanix.sdk.game.platform.interfaces;

public interface PlatformConfigAble {
}
