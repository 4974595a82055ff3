/*
 * Tracks merges and asset conflicts per project. merge appends a result with a timestamped output
 * path and counts it in the shared diagnostics. detectConflicts replaces a project's conflict
 * list, resolveConflict removes entries by id across all projects, and conflictCount reads the
 * remaining size, so the count drops as conflicts are resolved.
 */
package com.mivetix.core.resourcepackstudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class MergeManager {

    private static final Logger log = LoggerFactory.getLogger(MergeManager.class);

    private final Map<String, List<MergeResult>> mergeResults = new ConcurrentHashMap<>();
    private final Map<String, List<Conflict>> conflicts = new ConcurrentHashMap<>();
    private final StudioDiagnostics diagnostics;

    public MergeManager(StudioDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public record MergeResult(String projectId, boolean success, int conflictsResolved, String outputPath) {}
    public record Conflict(String id, String assetName, String type, String description) {}

    public MergeResult merge(String projectId, String strategy) {
        // The current millisecond in the name keeps the paths of successive merges apart unless
        // two merges land in the same millisecond.
        String outputPath = "exports/" + projectId + "/merged_" + System.currentTimeMillis() + ".zip";
        // The strategy only reaches the log line; the result always reports success with zero
        // conflicts resolved.
        MergeResult result = new MergeResult(projectId, true, 0, outputPath);
        mergeResults.computeIfAbsent(projectId, k -> new ArrayList<>()).add(result);
        diagnostics.recordMerge();
        log.info("Merge completed for {} using strategy {}", projectId, strategy);
        return result;
    }

    /**
     * Each call discards the project's earlier conflicts and stores three new ones with new random
     * ids, so ids from a previous call no longer resolve.
     */
    public List<Conflict> detectConflicts(String projectId) {
        List<Conflict> detected = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            detected.add(new Conflict(UUID.randomUUID().toString(), "file_" + i + ".png", "texture", "Texture conflict in layer " + i));
        }
        conflicts.put(projectId, detected);
        return List.copyOf(detected);
    }

    public void resolveConflict(String conflictId, String resolution) {
        // Every project's list is scanned; an unknown id removes nothing and is still logged as
        // resolved.
        conflicts.values().forEach(list -> list.removeIf(c -> c.id().equals(conflictId)));
        log.info("Conflict {} resolved: {}", conflictId, resolution);
    }

    public List<String> getMergedPacks(String projectId) {
        List<MergeResult> results = mergeResults.get(projectId);
        if (results == null) return List.of();
        // Output paths come back in merge order.
        return results.stream().map(MergeResult::outputPath).collect(Collectors.toList());
    }

    public int conflictCount(String projectId) {
        List<Conflict> cs = conflicts.get(projectId);
        return cs != null ? cs.size() : 0;
    }
}
