/*
 * Immutable invitation to a guild; accept returns a flagged copy and leaves the original
 * unchanged.
 */
package com.mivetix.core.social.guilds;

import java.time.Duration;
import java.time.Instant;

public record GuildInvitation(
        String invitationId,
        String guildId,
        String fromUserId,
        String targetUserId,
        Instant sent,
        boolean accepted) {

    // Invitations are valid for 30 minutes after being sent
    public boolean isExpired() {
        // toMinutes truncates, so expiry starts only at 31 whole minutes, e.g. 30m59s still counts
        // as valid.
        return Duration.between(sent, Instant.now()).toMinutes() > 30;
    }

    public GuildInvitation accept() {
        return new GuildInvitation(invitationId, guildId, fromUserId,
                targetUserId, sent, true);
    }
}
