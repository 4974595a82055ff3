/*
 * Immutable snapshot of one user's presence. Each with-method copies every field except the one it
 * changes and stamps lastUpdated with the current time, so any change also refreshes the
 * timestamp. The caller must store the returned record for the change to take effect.
 */
package com.mivetix.core.social.presence;

import java.time.Instant;

/**
 * A complete presence record for a user, combining status, activity,
 * visibility, device, and session information.
 */
public record PresenceRecord(
    String userId,
    PresenceStatus status,
    ActivityDescriptor activity,
    VisibilityPolicy visibility,
    String deviceInfo,
    String sessionId,
    Instant lastUpdated
) {
    public PresenceRecord withStatus(PresenceStatus newStatus) {
        return new PresenceRecord(userId, newStatus, activity, visibility, deviceInfo, sessionId, Instant.now());
    }

    public PresenceRecord withActivity(ActivityDescriptor newActivity) {
        return new PresenceRecord(userId, status, newActivity, visibility, deviceInfo, sessionId, Instant.now());
    }

    public PresenceRecord withVisibility(VisibilityPolicy newPolicy) {
        return new PresenceRecord(userId, status, activity, newPolicy, deviceInfo, sessionId, Instant.now());
    }
}
