/*
 * Immutable snapshot of RepairDiagnostics counters, per-component repair counts and up to ten
 * error messages, built by generateReport.
 */
package com.mivetix.core.repair;

import java.util.List;
import java.util.Map;

public record RepairReport(long totalHealthChecks, long healthyChecks, long degradedChecks,
                             long totalRepairs, long successfulRepairs, long failedRepairs,
                             long totalRollbacks, long errorCount,
                             Map<String, Long> repairsByComponent, List<String> recentErrors) {}
