/*
 * Drives the event lifecycle and participant lists through an EventStore. New events start as
 * DRAFT; each status method replaces the stored record with a copy carrying the new status,
 * silently skipping unknown ids and accepting any current status. Because EventStore.add keeps an
 * existing participant list, these replacements leave registrations intact.
 */
package com.mivetix.core.social.events;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.UUID;

public class EventManager {
    private static final Logger log = LoggerFactory.getLogger(EventManager.class);
    private final EventStore store;

    public EventManager(EventStore store) {
        this.store = store;
    }

    public EventRecord createEvent(String name, String description, String organizerId, RegistrationPolicy regPolicy, BracketType bracketType, int maxParticipants, Instant startTime, Instant endTime) {
        String id = UUID.randomUUID().toString();
        // Creation time is taken here, and the id is a random UUID, so callers never supply one.
        EventRecord record = new EventRecord(id, name, description, organizerId, EventStatus.DRAFT, regPolicy, bracketType, maxParticipants, startTime, endTime, Instant.now());
        store.add(record);
        log.info("Event created: {} by {}", name, organizerId);
        return record;
    }

    public void publishEvent(String eventId) {
        // store.get returns an Optional, so a missing id skips both the update and the log.
        store.get(eventId).ifPresent(r -> {
            store.add(r.withStatus(EventStatus.PUBLISHED));
            log.info("Event published: {}", r.name());
        });
    }

    public void openRegistration(String eventId) {
        store.get(eventId).ifPresent(r -> {
            store.add(r.withStatus(EventStatus.REGISTRATION));
            log.info("Registration opened: {}", r.name());
        });
    }

    public void startEvent(String eventId) {
        store.get(eventId).ifPresent(r -> {
            store.add(r.withStatus(EventStatus.ACTIVE));
            log.info("Event started: {}", r.name());
        });
    }

    public void completeEvent(String eventId) {
        store.get(eventId).ifPresent(r -> {
            store.add(r.withStatus(EventStatus.COMPLETED));
            log.info("Event completed: {}", r.name());
        });
    }

    public void archiveEvent(String eventId) {
        store.get(eventId).ifPresent(r -> {
            store.add(r.withStatus(EventStatus.ARCHIVED));
            log.info("Event archived: {}", r.name());
        });
    }

    public boolean registerParticipant(String eventId, String userId, String displayName) {
        EventRecord record = store.get(eventId).orElse(null);
        if (record == null || !record.isRegistrationOpen()) return false;
        // Capacity check: with maxParticipants 8 and 8 entries the call returns false; a limit of
        // zero or less rejects every registration.
        if (store.participantCount(eventId) >= record.maxParticipants()) return false;
        // New entries start unconfirmed with seed 0.
        store.addParticipant(eventId, new EventParticipant(userId, displayName, Instant.now(), false, 0));
        log.info("Participant registered: {} in {}", displayName, record.name());
        return true;
    }

    public void unregisterParticipant(String eventId, String userId) {
        // Logs whether or not any entry matched.
        store.removeParticipant(eventId, userId);
        log.info("Participant unregistered: {} from {}", userId, eventId);
    }

    public void confirmParticipant(String eventId, String userId) {
        store.getParticipants(eventId).stream()
            .filter(p -> p.userId().equals(userId))
            .findFirst()
            .ifPresent(p -> {
                // Remove then add moves the confirmed entry to the end of the list, keeping its
                // registration time and seed; an unknown event or user leaves the list untouched.
                store.removeParticipant(eventId, userId);
                store.addParticipant(eventId, new EventParticipant(p.userId(), p.displayName(), p.registeredAt(), true, p.seed()));
            });
    }
}
