/*
 * Holds feature records in memory, keyed by generated id, in a concurrent map. Records are never
 * edited in place: register, update and store each put a whole new record under its id, replacing
 * what was there. Searches and listings stream over the live values and return new lists, matching
 * by case-insensitive substring in search and by exact string in the listByX methods.
 */
package com.mivetix.core.featureregistry;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class FeatureRegistry {
    private final ConcurrentHashMap<String, FeatureRecord> features = new ConcurrentHashMap<>();
    /**
     * Source of ids; ids run feature-1, feature-2 and so on, and a deleted id is never issued
     * again.
     */
    private final AtomicLong idCounter = new AtomicLong(0);

    /**
     * New features start with status DRAFT, no dependencies and an empty mutable flag map.
     */
    public FeatureRecord register(String name, String category, String owner) {
        String featureId = "feature-" + idCounter.incrementAndGet();
        long now = Instant.now().toEpochMilli();
        FeatureRecord record = new FeatureRecord(featureId, name, category, "DRAFT", owner, now,
                List.of(), new HashMap<>());
        features.put(featureId, record);
        return record;
    }

    public FeatureRecord get(String featureId) {
        return features.get(featureId);
    }

    /**
     * Returns null for an unknown id; otherwise replaces the four given fields and keeps
     * createdAt, dependencyIds and flags from the old record.
     */
    public FeatureRecord update(String featureId, String name, String category,
                                 String status, String owner) {
        FeatureRecord existing = features.get(featureId);
        if (existing == null) {
            return null;
        }
        FeatureRecord updated = new FeatureRecord(featureId, name, category, status, owner,
                existing.createdAt(), existing.dependencyIds(), existing.flags());
        features.put(featureId, updated);
        return updated;
    }

    // Stores a complete record, including its flags, under its own id.
    void store(FeatureRecord record) {
        features.put(record.featureId(), record);
    }

    public boolean delete(String featureId) {
        return features.remove(featureId) != null;
    }

    /**
     * Matches when the lowercased query occurs in the name or the category; an empty query matches
     * every record.
     */
    public List<FeatureRecord> search(String query) {
        String lower = query.toLowerCase();
        return features.values().stream()
                .filter(f -> f.name().toLowerCase().contains(lower)
                        || f.category().toLowerCase().contains(lower))
                .collect(Collectors.toList());
    }

    public List<FeatureRecord> listByCategory(String category) {
        return features.values().stream()
                .filter(f -> f.category().equals(category))
                .collect(Collectors.toList());
    }

    public List<FeatureRecord> listByStatus(String status) {
        return features.values().stream()
                .filter(f -> f.status().equals(status))
                .collect(Collectors.toList());
    }

    public List<FeatureRecord> listByOwner(String owner) {
        return features.values().stream()
                .filter(f -> f.owner().equals(owner))
                .collect(Collectors.toList());
    }

    public int count() {
        return features.size();
    }

    /**
     * Copy of the values, so later registry changes do not alter the list.
     */
    public List<FeatureRecord> getAllFeatures() {
        return new ArrayList<>(features.values());
    }
}
