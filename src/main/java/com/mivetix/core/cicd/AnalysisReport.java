/*
 * Counts of static analysis findings by severity, with a text summary.
 */
package com.mivetix.core.cicd;

public record AnalysisReport(
    int issues,
    int blockers,
    int criticals,
    int warnings,
    String summary
) {}
