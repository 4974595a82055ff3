/*
 * Holds a run id with its covered and total line counts.
 */
package com.mivetix.core.testingservice;

public record CoverageReport(String runId, int coveredLines, int totalLines) {
}
