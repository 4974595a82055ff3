package com.mivetix.core.crashanalytics;

/**
 * Result of a crash report submission.
 */
public record CrashResult(
        boolean success,
        String crashId,
        String issueId,
        String message
) {
}
