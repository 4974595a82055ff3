/*
 * Snapshot of request count, average latency, endpoint count and failure counters.
 */
package com.mivetix.core.publicapi;

public record ApiMetrics(long totalRequests, double avgLatencyMs,
                                 int activeEndpoints, int authFailures,
                                 int rateLimitHits) {}
