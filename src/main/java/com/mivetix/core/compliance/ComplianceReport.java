/*
 * Immutable copy of the compliance counters plus the distinct error messages keyed by source and
 * message.
 */
package com.mivetix.core.compliance;

import java.util.Map;

public record ComplianceReport(
    long totalEvaluations,
    long passedEvaluations,
    long failedEvaluations,
    long totalViolations,
    long totalAuditEvents,
    long errorCount,
    Map<String, String> errors
) {}
