/*
 * Immutable guild description; each with-method copies the record with one field replaced and
 * lastUpdated set to now, keeping guildId so a stored copy overwrites the original.
 */
package com.mivetix.core.social.guilds;

import java.time.Instant;

public record GuildRecord(
        String guildId,
        String name,
        String description,
        String ownerId,
        GuildVisibility visibility,
        int maxMembers,
        Instant created,
        Instant lastUpdated) {

    /**
     * Chained calls, as in updateGuild, each take a fresh timestamp.
     */
    public GuildRecord withName(String n) {
        return new GuildRecord(guildId, n, description, ownerId, visibility,
                maxMembers, created, Instant.now());
    }

    public GuildRecord withDescription(String d) {
        return new GuildRecord(guildId, name, d, ownerId, visibility,
                maxMembers, created, Instant.now());
    }

    public GuildRecord withVisibility(GuildVisibility v) {
        return new GuildRecord(guildId, name, description, ownerId, v,
                maxMembers, created, Instant.now());
    }
}
