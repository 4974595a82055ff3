/*
 * Drives relationship changes over a shared FriendStore: it creates outgoing request records and
 * changes status by storing a copy under the same relationshipId, which overwrites the earlier
 * entry.
 */
package com.mivetix.core.social.friends;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.UUID;

public class FriendRequestManager {
    private static final Logger log = LoggerFactory.getLogger(FriendRequestManager.class);
    private final FriendStore store;

    public FriendRequestManager(FriendStore store) {
        this.store = store;
    }

    public FriendRecord sendRequest(String userId, String displayName) {
        // At most one record per user: any existing relationship, whatever its status, makes this
        // return null without storing anything.
        if (store.findByUser(userId).isPresent()) {
            log.warn("Already has relationship with: {}", userId);
            return null;
        }

        // New requests start with empty group name and notes, not favorite, and both timestamps
        // taken at send time.
        FriendRecord record = new FriendRecord(
                UUID.randomUUID().toString(), userId, displayName,
                RelationshipStatus.PENDING_OUTGOING, "", false, "",
                Instant.now(), Instant.now());
        store.add(record);
        log.info("Friend request sent to: {}", displayName);
        return record;
    }

    public void acceptRequest(String relationshipId) {
        store.get(relationshipId).ifPresent(r -> {
            // The copy keeps relationshipId, so add overwrites the old record.
            store.add(r.withStatus(RelationshipStatus.FRIEND));
            log.info("Friend request accepted: {}", r.displayName());
        });
    }

    public void declineRequest(String relationshipId) {
        store.remove(relationshipId);
        log.info("Friend request declined");
    }

    public void removeFriend(String relationshipId) {
        store.remove(relationshipId);
        log.info("Friend removed");
    }

    public void blockUser(String userId) {
        // An unknown userId leaves the store unchanged; the log line is written either way.
        store.findByUser(userId).ifPresent(r ->
                store.add(r.withStatus(RelationshipStatus.BLOCKED)));
        log.info("User blocked: {}", userId);
    }
}
