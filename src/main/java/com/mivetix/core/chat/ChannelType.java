/*
 * Kinds of chat channel; ChatChannel counts PARTY, GUILD and COMMUNITY as group channels.
 */
package com.mivetix.core.chat;

public enum ChannelType {
    DIRECT,
    PARTY,
    GUILD,
    SYSTEM,
    COMMUNITY
}
