package com.mivetix.core.crashanalytics;

/**
 * A prioritized crash issue.
 */
public record CrashIssue(
        String issueId,
        String crashType,
        String rootCause,
        int crashCount,
        int userCount,
        double severityScore,
        String status,       // e.g. "open", "resolved"
        long firstSeen,
        long lastSeen
) {
}
