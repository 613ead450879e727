package com.obvanix.sdk.channel.platform.bean;

public class ChannelGameInfo { // SKELETON
}
