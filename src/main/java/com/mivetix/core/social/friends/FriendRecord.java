/*
 * Immutable snapshot of one relationship with another user; each with-method returns a copy with
 * one field changed and lastUpdated reset to now, leaving created untouched.
 */
package com.mivetix.core.social.friends;

import java.time.Instant;

public record FriendRecord(
        String relationshipId,
        String userId,
        String displayName,
        RelationshipStatus status,
        String groupName,
        boolean favorite,
        String notes,
        Instant created,
        Instant lastUpdated) {

    /**
     * The copy keeps relationshipId, so storing it with FriendStore.add replaces the old entry
     * rather than adding a second one.
     */
    public FriendRecord withStatus(RelationshipStatus s) {
        return new FriendRecord(relationshipId, userId, displayName, s, groupName,
                favorite, notes, created, Instant.now());
    }

    public FriendRecord withGroup(String g) {
        return new FriendRecord(relationshipId, userId, displayName, status, g,
                favorite, notes, created, Instant.now());
    }
}
