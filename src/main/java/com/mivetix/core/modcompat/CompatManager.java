/*
 * Records detected mods in a shared CompatStore and builds compatibility reports from them,
 * storing each report back into the same store. registerMod appends a ModInfo, and
 * analyzeCompatibility later reads every mod registered so far. analyzeCompatibility checks only
 * for repeated mod ids. reportConflict records a single conflict supplied by the caller. Both
 * kinds of report get a fresh random id, so neither replaces an earlier report.
 */
package com.mivetix.core.modcompat;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CompatManager {
    private static final Logger log = LoggerFactory.getLogger(CompatManager.class);

    private final CompatStore store;

    public CompatManager(CompatStore store) {
        this.store = store;
    }

    /**
     * The store keeps mods in a list, so registering the same modId twice keeps both entries;
     * analyzeCompatibility then flags them as duplicates.
     */
    public void registerMod(String modId, String name, String version, String loader, String apiVersion) {
        store.addMod(new ModInfo(modId, name, version, loader, apiVersion));
        log.info("Mod registered: {} v{} ({})", name, version, loader);
    }

    /**
     * Compares every pair of mods once (j starts after i). Three mods sharing one id give three
     * conflicts, from pairs (0,1), (0,2) and (1,2), so the count grows with the number of pairs,
     * not the number of extra copies.
     */
    public CompatibilityReport analyzeCompatibility() {
        var mods = store.getDetectedMods();
        var conflicts = new ArrayList<ConflictInfo>();
        boolean blocked = false;

        for (int i = 0; i < mods.size(); i++) {
            for (int j = i + 1; j < mods.size(); j++) {
                var a = mods.get(i);
                var b = mods.get(j);
                if (a.modId().equals(b.modId())) {
                    conflicts.add(new ConflictInfo(ConflictCategory.LIFECYCLE, ConflictSeverity.CRITICAL,
                            "Duplicate mod: " + a.modId(), a.name(), "Remove duplicate"));
                    // Any duplicate sets launchBlocked, because each duplicate conflict is
                    // CRITICAL.
                    blocked = true;
                }
            }
        }

        String summary = conflicts.isEmpty() ? "All mods compatible" : "Found " + conflicts.size() + " conflict(s)";
        var report = new CompatibilityReport(UUID.randomUUID().toString(),
                List.copyOf(mods), List.copyOf(conflicts), blocked, summary);
        store.addReport(report);
        log.info("Compatibility analysis complete: {}", summary);
        return report;
    }

    /**
     * Builds a one-conflict report against the current mod list and uses the description as its
     * summary; launchBlocked is true only when the severity is CRITICAL.
     */
    public void reportConflict(ConflictCategory category, ConflictSeverity severity,
                               String description, String affectedMod, String recommendation) {
        var conflict = new ConflictInfo(category, severity, description, affectedMod, recommendation);
        var report = new CompatibilityReport(UUID.randomUUID().toString(),
                store.getDetectedMods(), List.of(conflict),
                severity == ConflictSeverity.CRITICAL, description);
        store.addReport(report);
        log.warn("Conflict reported: {} - {}", category, description);
    }
}
