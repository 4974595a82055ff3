/*
 * Immutable result of one compatibility check or one reported conflict.
 */
package com.mivetix.core.modcompat;

import java.util.List;

public record CompatibilityReport(String reportId, List<ModInfo> detectedMods,
                                  List<ConflictInfo> conflicts, boolean launchBlocked, String summary) {
    public boolean hasConflicts() { return !conflicts.isEmpty(); }
    /**
     * True when no conflict is CRITICAL, so a report with only WARNING or INFO conflicts still
     * counts as compatible.
     */
    public boolean isCompatible() { return conflicts.stream().noneMatch(c -> c.severity() == ConflictSeverity.CRITICAL); }
}
