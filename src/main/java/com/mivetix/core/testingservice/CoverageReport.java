package com.mivetix.core.testingservice;

/** Line coverage measured for one test run. */
public record CoverageReport(String runId, int coveredLines, int totalLines) {
}
