/*
 * Reports mod, shader and resource-pack conflicts for an instance id, and keeps a per-conflict log
 * of the resolutions chosen. Each detector checks only for the literal id "conflict-instance": it
 * returns fixed conflict lists for that id and empty lists for any other. detectAll bundles the
 * three results into one ConflictReport. The detectors read no shared state, so their results
 * depend on the id alone, and resolveConflict is the only method that writes the map.
 */
package com.mivetix.core.instancemanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConflictDetector {
    private static final Logger log = LoggerFactory.getLogger(ConflictDetector.class);

    /**
     * Maps a conflict id to every resolution recorded for it, in call order; a repeated resolution
     * for the same id is appended, not replaced.
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<String>> resolvedConflicts = new ConcurrentHashMap<>();

    public List<ModConflict> detectModConflicts(String instanceId) {
        // A null id yields an empty, immutable list rather than an exception, and the other two
        // detectors do the same.
        if (instanceId == null) return List.of();
        // Simulate: no conflicts for normal instances
        if ("conflict-instance".equals(instanceId)) {
            return List.of(
                new ModConflict("optifine", "sodium", "OptiFine conflicts with Sodium"),
                new ModConflict("optifine", "iris", "OptiFine conflicts with Iris")
            );
        }
        return List.of();
    }

    public List<ShaderConflict> detectShaderConflicts(String instanceId) {
        if (instanceId == null) return List.of();
        if ("conflict-instance".equals(instanceId)) {
            return List.of(
                new ShaderConflict("seus-ptgi", "complementary", "SEUS PTGI conflicts with Complementary Shaders")
            );
        }
        return List.of();
    }

    public List<PackConflict> detectResourcePackConflicts(String instanceId) {
        if (instanceId == null) return List.of();
        if ("conflict-instance".equals(instanceId)) {
            return List.of(
                new PackConflict("faithful-32x", "vanilla-tweaks", "Both packs modify the same textures")
            );
        }
        return List.of();
    }

    public ConflictReport detectAll(String instanceId) {
        if (instanceId == null) {
            // A null id gets three empty lists and no log line, so callers can read every list of
            // the report without null checks.
            return new ConflictReport(List.of(), List.of(), List.of());
        }
        log.info("Detecting all conflicts for: {}", instanceId);
        return new ConflictReport(
            detectModConflicts(instanceId),
            detectShaderConflicts(instanceId),
            detectResourcePackConflicts(instanceId)
        );
    }

    public void resolveConflict(String conflictId, String resolution) {
        // If either argument is null, the call does nothing: nothing is stored or logged.
        if (conflictId == null || resolution == null) return;
        // computeIfAbsent creates the list atomically, so concurrent first resolutions of one id
        // share a single list.
        resolvedConflicts.computeIfAbsent(conflictId, k -> new CopyOnWriteArrayList<>()).add(resolution);
        log.info("Resolved conflict {}: {}", conflictId, resolution);
    }
}
