/*
 * Immutable record of a profile lifecycle event: its type, the hero it concerns and the
 * epoch-millisecond time it happened. The static factories stamp the current time, one factory per
 * event type.
 */
package com.mivetix.core.accounts;

import java.time.Instant;

public record ProfileEvent(
        EventType type,
        String heroId,
        long timestamp
) {

    /**
     * The constant names are Pascal case, and valueOf and name() use them exactly as written.
     */
    public enum EventType {
        ProfileCreated,
        ProfileLoaded,
        ProfileActivated,
        ProfileUpdated,
        ProfileDeactivated
    }

    /**
     * Only the type is checked. heroId may be null and timestamp is accepted as given.
     */
    public ProfileEvent {
        if (type == null) {
            throw new IllegalArgumentException("EventType must not be null");
        }
    }

    public static ProfileEvent created(String heroId) {
        return new ProfileEvent(EventType.ProfileCreated, heroId, Instant.now().toEpochMilli());
    }

    public static ProfileEvent loaded(String heroId) {
        return new ProfileEvent(EventType.ProfileLoaded, heroId, Instant.now().toEpochMilli());
    }

    public static ProfileEvent activated(String heroId) {
        return new ProfileEvent(EventType.ProfileActivated, heroId, Instant.now().toEpochMilli());
    }

    public static ProfileEvent updated(String heroId) {
        return new ProfileEvent(EventType.ProfileUpdated, heroId, Instant.now().toEpochMilli());
    }

    public static ProfileEvent deactivated(String heroId) {
        return new ProfileEvent(EventType.ProfileDeactivated, heroId, Instant.now().toEpochMilli());
    }
}
