/*
 * Keeps two in-memory stores per world id: one free-text summary and an append-only list of
 * discovery strings. search does a case-insensitive substring match over both ids and summary text
 * and returns the matching world ids. getSummary and getDiscoveries return empty values rather
 * than null for null or unknown ids.
 */
package com.mivetix.core.worldintelligence;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KnowledgeIndex {
    private static final Logger log = LoggerFactory.getLogger(KnowledgeIndex.class);

    private final Map<String, String> summaries = new ConcurrentHashMap<>();
    private final Map<String, List<String>> discoveries = new ConcurrentHashMap<>();

    public boolean indexSummary(String worldId, String summary) {
        // Null or blank (whitespace-only) input is rejected with false; a valid call replaces any
        // earlier summary for the id.
        if (worldId == null || summary == null || worldId.isBlank() || summary.isBlank()) {
            return false;
        }
        summaries.put(worldId, summary);
        log.info("Indexed summary for world: {}", worldId);
        return true;
    }

    public String getSummary(String worldId) {
        if (worldId == null) {
            return "";
        }
        return summaries.getOrDefault(worldId, "");
    }

    public List<String> search(String query) {
        if (query == null || query.isBlank()) {
            return List.of();
        }
        // Locale.ROOT keeps case folding independent of the default locale. For example, query
        // "Forest" matches a world whose summary is "dense forest edge".
        String lower = query.toLowerCase(Locale.ROOT);
        // Result order follows map iteration and is unspecified.
        return summaries.entrySet().stream()
                .filter(e -> e.getKey().toLowerCase(Locale.ROOT).contains(lower)
                        || e.getValue().toLowerCase(Locale.ROOT).contains(lower))
                .map(Map.Entry::getKey)
                .toList();
    }

    public void addDiscovery(String worldId, String discovery) {
        // The list is created on first discovery for a world; duplicates are kept in insertion
        // order.
        discoveries.computeIfAbsent(worldId, k -> new ArrayList<>()).add(discovery);
        log.info("Added discovery to world {}: {}", worldId, discovery);
    }

    public List<String> getDiscoveries(String worldId) {
        if (worldId == null) {
            return List.of();
        }
        List<String> disc = discoveries.get(worldId);
        // Returns a snapshot, so the caller can't alter the stored list.
        return disc != null ? List.copyOf(disc) : List.of();
    }

    public int summaryCount() {
        return summaries.size();
    }

    public int discoveryCount(String worldId) {
        List<String> disc = discoveries.get(worldId);
        return disc != null ? disc.size() : 0;
    }

    public boolean removeSummary(String worldId) {
        // True only if a summary existed; that world's discoveries remain.
        return summaries.remove(worldId) != null;
    }

    public void clear() {
        // Empties both stores, not just summaries.
        summaries.clear();
        discoveries.clear();
    }
}
