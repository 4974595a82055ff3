/*
 * Immutable party invitation whose accept returns a flagged copy. It counts as expired only after
 * six whole minutes, because truncated minutes must exceed 5.
 */
package com.mivetix.core.social.parties;

import java.time.Duration;
import java.time.Instant;

public record PartyInvitation(
    String invitationId,
    String partyId,
    String fromUserId,
    String targetUserId,
    Instant sent,
    boolean accepted
) {
    public boolean isExpired() {
        return Duration.between(sent, Instant.now()).toMinutes() > 5;
    }

    public PartyInvitation accept() {
        return new PartyInvitation(invitationId, partyId, fromUserId, targetUserId, sent, true);
    }
}
