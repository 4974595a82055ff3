/*
 * Immutable snapshot of diagnostics counters and a generation time string; the constructor clamps
 * each negative count to zero and turns a null time into an empty string, so no field is negative
 * or null.
 */
package com.mivetix.core.sampleprojects;

public record SampleProjectsReport(
    long totalProjects,
    long totalValidations,
    long passedValidations,
    long failedValidations,
    long totalDownloads,
    long errorCount,
    String generatedAt
) {
    public SampleProjectsReport {
        if (totalProjects < 0) totalProjects = 0;
        if (totalValidations < 0) totalValidations = 0;
        if (passedValidations < 0) passedValidations = 0;
        if (failedValidations < 0) failedValidations = 0;
        if (totalDownloads < 0) totalDownloads = 0;
        if (errorCount < 0) errorCount = 0;
        if (generatedAt == null) generatedAt = "";
    }
}
