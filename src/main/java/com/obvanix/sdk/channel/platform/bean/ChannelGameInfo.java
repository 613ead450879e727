/*
 * Immutable record of a role's data, filled once through the eleven-argument constructor. Every
 * field is private and final and the class has no getters, so nothing changes or can be read back
 * through this class after construction. Levels and ids are strings, while balance and vipLevel
 * are ints and roleCreateTime is a long.
 */
package com.obvanix.sdk.channel.platform.bean;

/**
 * The game's role as the game reports it at start, handed to the push side.
 */
public class ChannelGameInfo {
    private final String roleId;
    private final String gameUid;
    private final String roleLevel;
    private final String serverId;
    private final String serverName;
    private final String roleName;
    private final int balance;
    private final String partyName;
    private final int vipLevel;
    private final String pushInfo;
    private final long roleCreateTime;

    public ChannelGameInfo(String roleId, String gameUid, String roleLevel, String serverId, String serverName, String roleName,
                           int balance, String partyName, int vipLevel, String pushInfo, long roleCreateTime) {
        this.roleId = roleId;
        this.gameUid = gameUid;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleName = roleName;
        this.balance = balance;
        this.partyName = partyName;
        this.vipLevel = vipLevel;
        this.pushInfo = pushInfo;
        this.roleCreateTime = roleCreateTime;
    }
}
