/*
 * Stores roadmap items in a concurrent map keyed by generated ids and replaces whole records on
 * each change, because RoadmapItem is immutable. Filtering and search stream over the map's values
 * and collect new lists in no set order.
 */
package com.mivetix.core.roadmap;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * Thread-safe product roadmap planning.
 */
public class RoadmapPlanner {
    private final ConcurrentHashMap<String, RoadmapItem> items = new ConcurrentHashMap<>();
    private final AtomicLong idCounter = new AtomicLong(0);

    public RoadmapItem createItem(String title, String description, String priority, String owner) {
        // Ids run item-1, item-2 and so on, since the counter is incremented before use.
        String itemId = "item-" + idCounter.incrementAndGet();
        long now = Instant.now().toEpochMilli();
        RoadmapItem item = new RoadmapItem(
            itemId, title, description, priority,
            "PLANNED", owner, now, List.of()
        );
        items.put(itemId, item);
        return item;
    }

    public RoadmapItem getItem(String itemId) {
        return items.get(itemId);
    }

    public RoadmapItem updateItem(String itemId, String title, String description, String priority, String status, String owner) {
        RoadmapItem existing = items.get(itemId);
        // Returns null for an unknown id; createdAt and dependencyIds are kept from the stored
        // record.
        if (existing == null) return null;
        RoadmapItem updated = new RoadmapItem(
            itemId, title, description, priority,
            status, owner, existing.createdAt(), existing.dependencyIds()
        );
        items.put(itemId, updated);
        return updated;
    }

    /** Stores the ids an item depends on; unknown items are ignored. */
    public void setDependencies(String itemId, List<String> dependencyIds) {
        // computeIfPresent swaps the record in one map operation, and List.copyOf gives an
        // unmodifiable copy, throwing on a null list or a null element.
        items.computeIfPresent(itemId, (id, i) -> new RoadmapItem(id, i.title(), i.description(), i.priority(),
            i.status(), i.owner(), i.createdAt(), List.copyOf(dependencyIds)));
    }

    public boolean deleteItem(String itemId) {
        // Only this map changes; dependency lists that name the id are left as they are.
        return items.remove(itemId) != null;
    }

    public List<RoadmapItem> listByStatus(String status) {
        return items.values().stream()
            .filter(i -> i.status().equals(status))
            .collect(Collectors.toList());
    }

    public List<RoadmapItem> listByPriority(String priority) {
        return items.values().stream()
            .filter(i -> i.priority().equals(priority))
            .collect(Collectors.toList());
    }

    public List<RoadmapItem> search(String query) {
        // Matches a case-insensitive substring of the title or the description; an empty query
        // matches every item.
        String lower = query.toLowerCase();
        return items.values().stream()
            .filter(i -> i.title().toLowerCase().contains(lower)
                || i.description().toLowerCase().contains(lower))
            .collect(Collectors.toList());
    }

    public int count() {
        return items.size();
    }

    public List<RoadmapItem> getAllItems() {
        return new ArrayList<>(items.values());
    }
}
