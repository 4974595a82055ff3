/*
 * Holds event records and their participant lists in two concurrent maps keyed by event id. add,
 * remove and clear keep both maps in step, while the participant methods work only on the second
 * map and do not require a record to exist.
 */
package com.mivetix.core.social.events;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class EventStore {
    private final Map<String, EventRecord> events = new ConcurrentHashMap<>();
    private final Map<String, List<EventParticipant>> participants = new ConcurrentHashMap<>();

    public void add(EventRecord record) {
        events.put(record.eventId(), record);
        // putIfAbsent keeps an existing list, so re-adding a record for a status change does not
        // erase registrations.
        participants.putIfAbsent(record.eventId(), new CopyOnWriteArrayList<>());
    }

    public void remove(String eventId) {
        events.remove(eventId);
        participants.remove(eventId);
    }

    public Optional<EventRecord> get(String eventId) {
        return Optional.ofNullable(events.get(eventId));
    }

    public List<EventRecord> getAll() {
        return List.copyOf(events.values());
    }

    public List<EventRecord> getByStatus(EventStatus status) {
        return events.values().stream()
            .filter(e -> e.status() == status)
            .collect(Collectors.toList());
    }

    public List<EventRecord> search(String query) {
        String q = query.toLowerCase();
        return events.values().stream()
            .filter(e -> e.name().toLowerCase().contains(q))
            .collect(Collectors.toList());
    }

    public int count() { return events.size(); }
    public void clear() { events.clear(); participants.clear(); }

    public void addParticipant(String eventId, EventParticipant p) {
        // An unknown event id gets a new list here, even though no record exists for it.
        participants.computeIfAbsent(eventId, k -> new CopyOnWriteArrayList<>()).add(p);
    }

    public void removeParticipant(String eventId, String userId) {
        var list = participants.get(eventId);
        if (list != null) list.removeIf(p -> p.userId().equals(userId));
    }

    public List<EventParticipant> getParticipants(String eventId) {
        // Returns the stored list itself, not a copy; an unknown id yields an immutable empty
        // list. Iterating the copy-on-write list sees a snapshot.
        return participants.getOrDefault(eventId, List.of());
    }

    public int participantCount(String eventId) {
        return participants.getOrDefault(eventId, List.of()).size();
    }
}
