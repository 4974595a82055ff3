/*
 * Keeps an in-memory log of request entries, capped at 10000, along with running totals of
 * requests, errors (status 400 and up) and duration. Queries stream over the copy-on-write list,
 * so each one sees a snapshot. The totals cover every request logged since the last clearLogs,
 * while per-endpoint counts cover only the entries still retained.
 */
package com.mivetix.core.apigateway;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class RequestLogger {
    public record RequestLogEntry(String method, String path, int statusCode, long durationMs, long timestamp) {}
    public record RequestStats(long totalRequests, long totalErrors, double avgDurationMs, Map<String, Long> countsByEndpoint) {}

    /**
     * CopyOnWriteArrayList copies its array on each write, so readers never see a half-finished
     * change.
     */
    private final List<RequestLogEntry> logs = new CopyOnWriteArrayList<>();
    private final AtomicInteger totalRequests = new AtomicInteger();
    private final AtomicInteger totalErrors = new AtomicInteger();
    private final AtomicLong totalDuration = new AtomicLong();

    public void logRequest(String method, String path, int statusCode, long durationMs) {
        // A null method or path leaves out both the entry and the totals.
        if (method == null || path == null) return;
        RequestLogEntry entry = new RequestLogEntry(method, path, statusCode, durationMs, System.currentTimeMillis());
        logs.add(entry);
        totalRequests.incrementAndGet();
        totalDuration.addAndGet(durationMs);
        if (statusCode >= 400) {
            totalErrors.incrementAndGet();
        }
        // Past 10000 entries the oldest is dropped; remove(0) copies the array again.
        if (logs.size() > 10000) {
            logs.remove(0);
        }
    }

    /**
     * Matches the path exactly and ignores the method.
     */
    public List<RequestLogEntry> getLogs(String endpoint) {
        if (endpoint == null || endpoint.isBlank()) return List.of();
        return logs.stream()
                .filter(e -> endpoint.equals(e.path()))
                .collect(Collectors.toUnmodifiableList());
    }

    public List<RequestLogEntry> getRecentErrors(int limit) {
        if (limit <= 0) return List.of();
        List<RequestLogEntry> errors = logs.stream()
                .filter(e -> e.statusCode() >= 400)
                .collect(Collectors.toUnmodifiableList());
        // Keeps insertion order and takes the last limit entries: 7 errors with limit 3 return the
        // 5th through 7th.
        return errors.subList(Math.max(0, errors.size() - limit), errors.size());
    }

    public RequestStats getStatistics() {
        long total = totalRequests.get();
        long errors = totalErrors.get();
        double avgDuration = total > 0 ? (double) totalDuration.get() / total : 0;
        // Groups by path over retained entries only, so these counts can sum to less than total.
        Map<String, Long> countsByEndpoint = logs.stream()
                .collect(Collectors.groupingBy(RequestLogEntry::path, Collectors.counting()));
        return new RequestStats(total, errors, avgDuration, countsByEndpoint);
    }

    public void clearLogs() {
        logs.clear();
        totalRequests.set(0);
        totalErrors.set(0);
        totalDuration.set(0);
    }
}
