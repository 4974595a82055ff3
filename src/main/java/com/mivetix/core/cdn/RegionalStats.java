/*
 * Per-region totals and mean latency, as computed by DownloadTracker.getRegionalStats.
 */
package com.mivetix.core.cdn;

public record RegionalStats(
    String region,
    long downloads,
    long bytesTransferred,
    double avgLatencyMs
) {}
