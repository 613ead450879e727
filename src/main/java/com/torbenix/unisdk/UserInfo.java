/*
 * Public, unchecked fields describing the user reported with a login success.
 */
package com.torbenix.unisdk;

public class UserInfo {
    public String channel;
    public String channelProductCode;
    public String userId;
    public String token;
}
