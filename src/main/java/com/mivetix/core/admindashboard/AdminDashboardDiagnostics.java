/*
 * Counts dashboard actions and errors with atomic counters: recordAction bumps a running total and
 * a per-type counter, recordError bumps an error count, and generateReport bundles point-in-time
 * reads of all three.
 */
package com.mivetix.core.admindashboard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AdminDashboardDiagnostics {

    private final AtomicLong totalActions = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    private final Map<String, AtomicLong> actionCounts = new ConcurrentHashMap<>();

    public void recordAction(String actionType) {
        totalActions.incrementAndGet();
        // computeIfAbsent makes concurrent first calls for one type share a single counter; a null
        // actionType throws because ConcurrentHashMap rejects null keys.
        actionCounts.computeIfAbsent(actionType, k -> new AtomicLong()).incrementAndGet();
    }

    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
    }

    public long totalActions() { return totalActions.get(); }

    /**
     * Counters are read one at a time into a new map, so the result is not one atomic snapshot
     * across types.
     */
    public Map<String, Long> actionsByType() {
        Map<String, Long> result = new ConcurrentHashMap<>();
        actionCounts.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }

    public long errorCount() { return errorCount.get(); }

    /**
     * The three values are read separately, so if actions are being recorded concurrently,
     * totalActions may differ from the sum of actionsByType.
     */
    public AdminDashboardReport generateReport() {
        return new AdminDashboardReport(totalActions(), actionsByType(), errorCount());
    }

    public record AdminDashboardReport(long totalActions, Map<String, Long> actionsByType, long errorCount) {}
}
