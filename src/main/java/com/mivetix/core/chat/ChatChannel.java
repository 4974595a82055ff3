/*
 * Immutable data for one chat channel; a SYSTEM channel passes neither the direct test nor the
 * group test.
 */
package com.mivetix.core.chat;

import java.time.Instant;

public record ChatChannel(
    String channelId,
    ChannelType type,
    String name,
    Instant created
) {
    public boolean isDirect() { return type == ChannelType.DIRECT; }
    public boolean isGroup() {
        return type == ChannelType.PARTY || type == ChannelType.GUILD || type == ChannelType.COMMUNITY;
    }
}
