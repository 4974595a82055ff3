/*
 * Package-level report record; CDNDiagnostics.generateReport builds its own nested record instead.
 */
package com.mivetix.core.cdn;

public record CDNReport(
    long totalDownloads,
    long totalBytesTransferred,
    long totalCacheHits,
    long totalCacheMisses,
    double cacheHitRate,
    long errorCount,
    int activeEdges
) {}
