/*
 * Metrics snapshot assembled by CDNManager.getMetrics.
 */
package com.mivetix.core.cdn;

public record CDNMetrics(
    long totalDownloads,
    long totalBytes,
    double cacheHitRate,
    int activeEdges,
    double avgLatency
) {}
