package com.mivetix.core.publicapi;

import java.util.Map;

/**
 * Full diagnostics snapshot: request total, average latency, auth, rate-limit and error counts,
 * and request counts per method and status.
 */
public record PublicAPIReport(long totalRequests, double avgLatencyMs,
                                       long authFailures, long rateLimitHits,
                                       long errorCount,
                                       Map<String, Long> requestsByEndpoint) {}
