/*
 * Accumulates request and failure counters in atomic fields, so concurrent callers can record
 * without locks. The counters are turned into an average and a report on demand. Each request
 * passes through recordRequest, while auth-failure, rate-limit and error counts are raised by
 * separate calls made beside it.
 */
package com.mivetix.core.publicapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class PublicAPIDiagnostics {

    private final AtomicLong totalRequests = new AtomicLong(0);
    private final AtomicLong totalDurationMs = new AtomicLong(0);
    private final AtomicLong authFailures = new AtomicLong(0);
    private final AtomicLong rateLimitHits = new AtomicLong(0);
    private final AtomicLong errorCount = new AtomicLong(0);
    /**
     * Keyed by method and status code, such as "GET:404", not by path.
     */
    private final ConcurrentMap<String, AtomicLong> requestsByEndpointMap = new ConcurrentHashMap<>();

    public void recordRequest(String method, int statusCode, long durationMs) {
        totalRequests.incrementAndGet();
        totalDurationMs.addAndGet(durationMs);
        String key = method + ":" + statusCode;
        requestsByEndpointMap.computeIfAbsent(key, k -> new AtomicLong(0)).incrementAndGet();
    }

    public void recordAuthFailure() {
        authFailures.incrementAndGet();
    }

    public void recordRateLimitHit() {
        rateLimitHits.incrementAndGet();
    }

    /**
     * Only the count is kept; the source and message arguments are not stored.
     */
    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
    }

    public long totalRequests() {
        return totalRequests.get();
    }

    /**
     * Copies each counter's current value, so the returned map does not change as later requests
     * are recorded.
     */
    public Map<String, Long> requestsByEndpoint() {
        ConcurrentMap<String, Long> result = new ConcurrentHashMap<>();
        requestsByEndpointMap.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }

    /**
     * Mean duration over all recorded requests, and 0.0 before any are recorded; for example, 300
     * ms over 4 requests gives 75.0. The two counters are read separately, so a concurrent record
     * can land between the reads.
     */
    public double averageLatencyMs() {
        long total = totalRequests.get();
        return total == 0 ? 0.0 : (double) totalDurationMs.get() / total;
    }

    public long authFailures() {
        return authFailures.get();
    }

    public long rateLimitHits() {
        return rateLimitHits.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    public PublicAPIReport generateReport() {
        return new PublicAPIReport(
                totalRequests.get(),
                averageLatencyMs(),
                authFailures.get(),
                rateLimitHits.get(),
                errorCount.get(),
                requestsByEndpoint()
        );
    }
}
