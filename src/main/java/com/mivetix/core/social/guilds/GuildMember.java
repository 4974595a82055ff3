/*
 * Immutable guild membership entry; withRole keeps userId and join time, changing only the role.
 */
package com.mivetix.core.social.guilds;

public record GuildMember(
        String userId,
        String displayName,
        GuildRole role,
        long joinedAt) {

    public GuildMember withRole(GuildRole r) {
        return new GuildMember(userId, displayName, r, joinedAt);
    }
}
