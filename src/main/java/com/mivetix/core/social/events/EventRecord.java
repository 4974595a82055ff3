/*
 * Immutable snapshot of one event; status changes produce a copy via withStatus, which
 * EventManager stores back under the same id.
 */
package com.mivetix.core.social.events;

import java.time.Instant;

public record EventRecord(
    String eventId,
    String name,
    String description,
    String organizerId,
    EventStatus status,
    RegistrationPolicy registrationPolicy,
    BracketType bracketType,
    int maxParticipants,
    Instant startTime,
    Instant endTime,
    Instant created
) {
    public EventRecord withStatus(EventStatus s) {
        return new EventRecord(eventId, name, description, organizerId, s, registrationPolicy, bracketType, maxParticipants, startTime, endTime, created);
    }

    public boolean isRegistrationOpen() {
        // Registration counts as open already once PUBLISHED, not only in the REGISTRATION status.
        return status == EventStatus.REGISTRATION || status == EventStatus.PUBLISHED;
    }

    public boolean isActive() {
        return status == EventStatus.ACTIVE;
    }
}
