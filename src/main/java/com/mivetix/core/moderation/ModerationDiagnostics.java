/*
 * Counts moderation events in atomic counters that are safe to bump from several threads, and
 * bundles them into a ModerationReport on demand. Each record call only increments its counters;
 * nothing is ever decremented. The open and closed counts therefore reflect each case's status at
 * the moment recordCase ran, not its current status.
 */
package com.mivetix.core.moderation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModerationDiagnostics {
    private final java.util.concurrent.atomic.AtomicLong totalReports = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong totalCases = new java.util.concurrent.atomic.AtomicLong();
    /**
     * Incremented only for OPEN or UNDER_REVIEW statuses passed to recordCase.
     */
    private final java.util.concurrent.atomic.AtomicLong openCasesCount = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong closedCasesCount = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong totalActions = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong errorCount = new java.util.concurrent.atomic.AtomicLong();
    private final Map<String, java.util.concurrent.atomic.AtomicLong> actionCounts = new ConcurrentHashMap<>();

    public void recordReport() { totalReports.incrementAndGet(); }
    public void recordCase(String status) {
        totalCases.incrementAndGet();
        // Any other status, such as APPEALED, adds to totalCases but to neither bucket, so open
        // plus closed can be less than total.
        switch (status) {
            case "OPEN", "UNDER_REVIEW" -> openCasesCount.incrementAndGet();
            case "RESOLVED", "CLOSED" -> closedCasesCount.incrementAndGet();
        }
    }
    public void recordAction(String type) {
        totalActions.incrementAndGet();
        // Creates the per-type counter on the first use of a type. "BAN" recorded twice gives a
        // count of 2 under "BAN".
        actionCounts.computeIfAbsent(type, k -> new java.util.concurrent.atomic.AtomicLong()).incrementAndGet();
    }
    /**
     * Only the count is kept; source and message are discarded.
     */
    public void recordError(String source, String message) { errorCount.incrementAndGet(); }

    public long totalReports() { return totalReports.get(); }
    public long totalCases() { return totalCases.get(); }
    public long openCases() { return openCasesCount.get(); }
    public long closedCases() { return closedCasesCount.get(); }
    public long totalActions() { return totalActions.get(); }
    /**
     * Copies the current values into a new map, so the result doesn't change as later actions are
     * recorded.
     */
    public Map<String, Long> actionsByType() {
        var result = new ConcurrentHashMap<String, Long>();
        actionCounts.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }
    public long errorCount() { return errorCount.get(); }

    /**
     * Each counter is read separately, so events recorded during this call can show up in some
     * fields but not in others.
     */
    public ModerationReport generateReport() {
        return new ModerationReport(totalReports(), totalCases(), openCases(), closedCases(),
                totalActions(), actionsByType(), errorCount());
    }

    public record ModerationReport(long totalReports, long totalCases, long openCases,
                                    long closedCases, long totalActions,
                                    Map<String, Long> actionsByType, long errorCount) {}
}
