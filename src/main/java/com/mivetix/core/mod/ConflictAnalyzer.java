/*
 * Records conflicts per mod id as immutable lists and answers queries about them. addConflict
 * files a Conflict under its first mod id only, so a pair is not mirrored under the other id.
 * resolveConflict removes entries by their second id. Every write replaces the stored list inside
 * compute rather than mutating it, so lists handed out to callers do not change afterwards.
 */
package com.mivetix.core.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ConflictAnalyzer {
    private static final Logger log = LoggerFactory.getLogger(ConflictAnalyzer.class);
    private final ConcurrentMap<String, List<Conflict>> conflicts = new ConcurrentHashMap<>();

    public List<Conflict> analyze(String modId) {
        return conflicts.getOrDefault(modId, List.of());
    }

    /**
     * This is a snapshot, and it includes mods whose lists have become empty.
     */
    public Map<String, List<Conflict>> analyzeAll() {
        return Map.copyOf(conflicts);
    }

    public List<Conflict> getConflicts(String modId) {
        return conflicts.getOrDefault(modId, List.of());
    }

    public void resolveConflict(String modId, String modId2, String resolution) {
        conflicts.compute(modId, (k, v) -> {
            // Resolving for an unknown mod still stores an empty list, so that id then shows up in
            // analyzeAll with no conflicts.
            if (v == null) return List.of();
            var filtered = v.stream()
                .filter(c -> !c.conflictingModId().equals(modId2))
                .toList();
            // When every entry is removed, the key remains with an empty list, which hasConflicts
            // reports as false. The resolution text is only logged.
            return filtered.isEmpty() ? List.of() : List.copyOf(filtered);
        });
        log.info("Resolved conflict between {} and {}: {}", modId, modId2, resolution);
    }

    public boolean hasConflicts(String modId) {
        return !conflicts.getOrDefault(modId, List.of()).isEmpty();
    }

    /**
     * Sums the entries across all mods. A conflict recorded from both sides is counted twice.
     */
    public int conflictCount() {
        return conflicts.values().stream().mapToInt(List::size).sum();
    }

    public void addConflict(String modId, String conflictingModId, String description, String type) {
        var conflict = new Conflict(modId, conflictingModId, description, type);
        conflicts.compute(modId, (k, v) -> {
            // Duplicate conflicts are not filtered and are appended in call order.
            var list = (v == null) ? new ArrayList<Conflict>() : new ArrayList<>(v);
            list.add(conflict);
            return List.copyOf(list);
        });
    }
}
