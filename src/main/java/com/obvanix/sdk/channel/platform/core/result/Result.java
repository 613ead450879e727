/*
 * The three outcomes that PlatformCallbackHandle maps to its success, failed and cancel codes.
 */
package com.obvanix.sdk.channel.platform.core.result;

public enum Result {
    SUCCESS, FAILED, CANCEL
}
