package com.mivetix.core.social.presence;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;

/**
 * Primary manager for social presence. Provides APIs to update a user's presence,
 * set activity, control visibility, and retrieve presence information.
 */
public class PresenceManager {

    private static final Logger log = LoggerFactory.getLogger(PresenceManager.class);

    private final PresenceStore store;

    public PresenceManager(PresenceStore store) {
        this.store = store;
    }

    /** Update a user's status (online, away, busy, etc.). */
    public void setStatus(String userId, PresenceStatus status) {
        store.get(userId).ifPresentOrElse(
            existing -> store.add(existing.withStatus(status)),
            () -> store.add(new PresenceRecord(userId, status, null, VisibilityPolicy.EVERYONE, null, null, Instant.now()))
        );
        log.info("Presence updated for {}: {}", userId, status);
    }

    /** Update a user's activity descriptor. */
    public void setActivity(String userId, ActivityDescriptor activity) {
        store.get(userId).ifPresentOrElse(
            existing -> store.add(existing.withActivity(activity)),
            () -> store.add(new PresenceRecord(userId, PresenceStatus.ONLINE, activity, VisibilityPolicy.EVERYONE, null, null, Instant.now()))
        );
        log.info("Activity set for {}: {}", userId, activity);
    }

    /** Update visibility policy for a user's presence. */
    public void setVisibility(String userId, VisibilityPolicy policy) {
        store.get(userId).ifPresent(existing -> {
            store.add(existing.withVisibility(policy));
            log.info("Visibility updated for {}", userId);
        });
    }

    /** Convenience: mark user as online. */
    public void goOnline(String userId) {
        setStatus(userId, PresenceStatus.ONLINE);
    }

    /** Convenience: mark user as away. */
    public void goAway(String userId) {
        setStatus(userId, PresenceStatus.AWAY);
    }

    /** Convenience: mark user as busy. */
    public void goBusy(String userId) {
        setStatus(userId, PresenceStatus.BUSY);
    }

    /** Convenience: make user invisible. */
    public void goInvisible(String userId) {
        setStatus(userId, PresenceStatus.INVISIBLE);
    }

    /** Convenience: mark user as offline. */
    public void goOffline(String userId) {
        setStatus(userId, PresenceStatus.OFFLINE);
    }

    /** Get a user's presence record, if any. */
    public PresenceRecord getPresence(String userId) {
        return store.get(userId).orElse(null);
    }

    /** Check if a user is online. */
    public boolean isOnline(String userId) {
        return store.isOnline(userId);
    }
}
