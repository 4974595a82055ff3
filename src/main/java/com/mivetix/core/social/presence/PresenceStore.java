package com.mivetix.core.social.presence;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * In-memory storage for presence records.
 */
public class PresenceStore {

    private final Map<String, PresenceRecord> presences = new ConcurrentHashMap<>();

    /**
     * Add or update a presence record for a user.
     */
    public void add(PresenceRecord record) {
        presences.put(record.userId(), record);
    }

    /**
     * Remove a presence record by user ID.
     */
    public void remove(String userId) {
        presences.remove(userId);
    }

    /**
     * Get a presence record for a specific user.
     */
    public Optional<PresenceRecord> get(String userId) {
        return Optional.ofNullable(presences.get(userId));
    }

    /**
     * List all presence records with a specific status.
     */
    public List<PresenceRecord> getByStatus(PresenceStatus status) {
        return presences.values().stream()
            .filter(p -> p.status() == status)
            .collect(Collectors.toList());
    }

    /**
     * List all presence records for online users (any status except OFFLINE and INVISIBLE).
     */
    public List<PresenceRecord> getOnline() {
        return presences.values().stream()
            .filter(p -> p.status() != PresenceStatus.OFFLINE && p.status() != PresenceStatus.INVISIBLE)
            .collect(Collectors.toList());
    }

    /**
     * List all tracked presence records.
     */
    public List<PresenceRecord> getAll() {
        return List.copyOf(presences.values());
    }

    /**
     * Count total tracked presence records.
     */
    public int count() {
        return presences.size();
    }

    /**
     * Clear all presence records.
     */
    public void clear() {
        presences.clear();
    }

    /**
     * Check if a user is currently online.
     */
    public boolean isOnline(String userId) {
        PresenceRecord record = presences.get(userId);
        return record != null
            && record.status() != PresenceStatus.OFFLINE
            && record.status() != PresenceStatus.INVISIBLE;
    }
}
