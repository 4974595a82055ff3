/*
 * Immutable snapshot of diagnostics counters, average latency, per-endpoint counts and recent
 * error strings, built by GatewayDiagnostics.generateReport.
 */
package com.mivetix.core.apigateway;

import java.util.List;
import java.util.Map;

public record GatewayReport(
        long totalRequests,
        long totalAuthFailures,
        long totalRateLimits,
        long totalCircuitBreaks,
        long errorCount,
        double averageResponseTimeMs,
        Map<String, Long> requestsByEndpoint,
        List<String> recentErrors
) {}
