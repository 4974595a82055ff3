package com.mivetix.core.crashanalytics;

import java.util.List;

/**
 * Represents a cluster of similar crash occurrences.
 */
public record CrashCluster(
        String clusterId,
        String crashType,
        String rootCause,
        int crashCount,
        int userCount,
        List<String> crashIds,
        long firstSeen,
        long lastSeen
) {
}
