/*
 * Immutable snapshot of the AntiTamperDiagnostics counters, built by generateReport, including the
 * per-severity violation counts.
 */
package com.mivetix.core.antitamper;

import java.util.Map;

public record AntiTamperReport(
        long totalChecks,
        long passedChecks,
        long failedChecks,
        long totalValidations,
        long validManifests,
        long invalidManifests,
        long totalViolations,
        Map<String, Long> violationsBySeverity,
        long errorCount
) {}
