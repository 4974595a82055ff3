/*
 * Snapshot returned for a build query, with stage names and duration.
 */
package com.mivetix.core.cicd;

public record BuildStatus(
    String buildId,
    String status,
    String currentStage,
    String failedStage,
    String errorMessage,
    long durationMs
) {}
