/*
 * Accumulates gateway-wide counters (requests, total duration, auth failures, rate-limit hits,
 * circuit breaks), per-endpoint request counts and a bounded list of recent error strings. The
 * counters are atomics updated without locking, while the error list is guarded by its own
 * monitor. generateReport snapshots all of it into an immutable GatewayReport.
 */
package com.mivetix.core.apigateway;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class GatewayDiagnostics {
    private final AtomicInteger totalRequests = new AtomicInteger();
    private final AtomicInteger authFailures = new AtomicInteger();
    private final AtomicInteger rateLimitHits = new AtomicInteger();
    private final AtomicInteger circuitBreaks = new AtomicInteger();
    private final AtomicLong totalDuration = new AtomicLong();
    /**
     * Keys are method and path joined by a space, e.g. "GET /users".
     */
    private final Map<String, Long> endpointCounts = new ConcurrentHashMap<>();
    /**
     * A plain ArrayList; every access in this class synchronizes on the list itself.
     */
    private final List<String> errors = new ArrayList<>();

    public void recordRequest(String method, String path, int statusCode, long durationMs) {
        totalRequests.incrementAndGet();
        totalDuration.addAndGet(durationMs);
        String key = method + " " + path;
        // merge starts a new key at 1 and adds 1 atomically on each later call.
        endpointCounts.merge(key, 1L, Long::sum);
    }

    public void recordAuthFailure() {
        authFailures.incrementAndGet();
    }

    public void recordRateLimitHit() {
        rateLimitHits.incrementAndGet();
    }

    public void recordCircuitBreak(String service) {
        circuitBreaks.incrementAndGet();
    }

    public void recordError(String source, String message) {
        synchronized (errors) {
            errors.add(source + ": " + message);
            // Keeps the newest 100 entries: the 101st add drops the oldest.
            if (errors.size() > 100) errors.remove(0);
        }
    }

    public long totalRequests() { return totalRequests.get(); }
    public long totalAuthFailures() { return authFailures.get(); }
    public long totalRateLimits() { return rateLimitHits.get(); }
    public long totalCircuitBreaks() { return circuitBreaks.get(); }
    public long errorCount() { synchronized (errors) { return errors.size(); } }
    public Map<String, Long> requestsByEndpoint() { return Map.copyOf(endpointCounts); }

    public double averageResponseTimeMs() {
        long total = totalRequests.get();
        if (total == 0) return 0.0;
        // Example: 4 requests totalling 10 ms give 2.5; with zero requests it returns 0.0 instead
        // of dividing by zero.
        return (double) totalDuration.get() / total;
    }

    public GatewayReport generateReport() {
        // Holding the lock makes errorCount and recentErrors agree; the atomic counters are read
        // one by one and may change between reads.
        synchronized (errors) {
            return new GatewayReport(
                    totalRequests.get(),
                    authFailures.get(),
                    rateLimitHits.get(),
                    circuitBreaks.get(),
                    errors.size(),
                    averageResponseTimeMs(),
                    Map.copyOf(endpointCounts),
                    List.copyOf(errors)
            );
        }
    }
}
