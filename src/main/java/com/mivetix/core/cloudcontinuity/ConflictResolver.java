/*
 * Compares two workspace states for one user and records as a pending conflict each key whose
 * value differs on both sides. Callers can then resolve conflicts one at a time or all at once for
 * a user. Detected conflicts sit in a shared map keyed by a generated id, and a second map links
 * each id to the user who raised it. resolveAll depends on that user map to find a user's
 * conflicts, so detection writes both maps together. mergeStates builds a new WorkspaceState from
 * the user id without reading the stored conflicts.
 */
package com.mivetix.core.cloudcontinuity;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ConflictResolver {
    private static final Logger log = LoggerFactory.getLogger(ConflictResolver.class);

    /**
     * localValue and remoteValue hold the two differing strings; detectedAt is wall-clock
     * milliseconds when the difference was found.
     */
    public record ContinuityConflict(String id, String dataType, Object localValue, Object remoteValue, long detectedAt) {}

    /**
     * Pending conflicts by id; entries leave this map only through resolveConflict.
     */
    private final Map<String, ContinuityConflict> conflicts = new ConcurrentHashMap<>();
    /**
     * Owner user of each conflict id, written at the same time as conflicts; resolveAll filters
     * through it.
     */
    private final Map<String, String> conflictUsers = new ConcurrentHashMap<>();
    /**
     * Both loops share this counter, so ids stay unique across calls: two project differences and
     * then one flag difference give conflict_1, conflict_2 and conflict_3.
     */
    private final AtomicInteger idCounter = new AtomicInteger();
    private final AtomicInteger resolvedCount = new AtomicInteger();

    public List<ContinuityConflict> detectConflicts(String userId, WorkspaceState local, WorkspaceState remote) {
        if (userId == null || local == null || remote == null) {
            return List.of();
        }
        List<ContinuityConflict> detected = new ArrayList<>();
        // Only keys present in both maps can conflict. A key missing remotely gives a null
        // remoteVal and is skipped, and keys that exist only remotely are never visited. For
        // example, local {a=x} against remote {a=y, b=z} yields one open_project conflict, for a.
        for (Map.Entry<String, String> entry : local.openProjects().entrySet()) {
            String remoteVal = remote.openProjects().get(entry.getKey());
            if (remoteVal != null && !remoteVal.equals(entry.getValue())) {
                String id = "conflict_" + idCounter.incrementAndGet();
                ContinuityConflict conflict = new ContinuityConflict(id, "open_project", entry.getValue(), remoteVal, System.currentTimeMillis());
                conflicts.put(id, conflict);
                conflictUsers.put(id, userId);
                detected.add(conflict);
            }
        }
        // Check feature flags
        for (Map.Entry<String, String> entry : local.featureFlags().entrySet()) {
            String remoteVal = remote.featureFlags().get(entry.getKey());
            if (remoteVal != null && !remoteVal.equals(entry.getValue())) {
                String id = "conflict_" + idCounter.incrementAndGet();
                ContinuityConflict conflict = new ContinuityConflict(id, "feature_flag", entry.getValue(), remoteVal, System.currentTimeMillis());
                conflicts.put(id, conflict);
                conflictUsers.put(id, userId);
                detected.add(conflict);
            }
        }
        if (!detected.isEmpty()) {
            log.info("Detected {} conflicts for user {}", detected.size(), userId);
        }
        // Returns an immutable copy; the conflicts themselves stay registered until they are
        // resolved.
        return List.copyOf(detected);
    }

    public boolean resolveConflict(String conflictId, String resolution) {
        if (conflictId == null || resolution == null) {
            return false;
        }
        // remove makes resolution one-shot: a second call with the same id, or an id that never
        // existed, returns false and leaves resolvedCount unchanged. The resolution string is only
        // logged.
        ContinuityConflict conflict = conflicts.remove(conflictId);
        if (conflict != null) {
            resolvedCount.incrementAndGet();
            log.info("Resolved conflict {} with resolution: {}", conflictId, resolution);
            return true;
        }
        return false;
    }

    public int resolveAll(String userId, String resolution) {
        if (userId == null || resolution == null) {
            return 0;
        }
        // Ids are collected first and then resolved one by one. If another caller removes a
        // conflict in between, resolveConflict returns false, so count reflects only removals made
        // here.
        List<String> toResolve = conflicts.values().stream()
                .filter(c -> userId.equals(conflictUsers.get(c.id())))
                .map(ContinuityConflict::id)
                .toList();
        int count = 0;
        for (String id : toResolve) {
            if (resolveConflict(id, resolution)) {
                count++;
            }
        }
        log.info("Resolved {} conflicts for user {} with resolution {}", count, userId, resolution);
        return count;
    }

    /**
     * Returns null when either argument is null. Otherwise the result is built from the user id
     * and constant entries, and the WorkspaceState constructor turns the maps into immutable
     * copies.
     */
    public WorkspaceState mergeStates(String userId, String strategy) {
        if (userId == null || strategy == null) {
            return null;
        }
        ConcurrentHashMap<String, String> merged = new ConcurrentHashMap<>();
        merged.put("merge_strategy", strategy);
        merged.put("user_id", userId);
        ConcurrentHashMap<String, String> openProjects = new ConcurrentHashMap<>();
        openProjects.put("merged", "true");
        ConcurrentHashMap<String, String> pendingOps = new ConcurrentHashMap<>();
        pendingOps.put("status", "merged");
        return new WorkspaceState(userId, openProjects, pendingOps, "merged_cursor", Map.of("merged", "true"), Map.of("merged", "true"));
    }
}
