/*
 * Counts ingested, rejected, aggregation and error events for the analytics service, and keeps
 * every error message grouped by its source. Callers increase the counters through the record
 * methods. generateReport reads each counter once and flattens the stored messages into a snapshot
 * record. Counters only grow, and nothing here resets them or trims the message log.
 */
package com.mivetix.core.analyticsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AnalyticsDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(AnalyticsDiagnostics.class);

    private final AtomicLong ingested = new AtomicLong();
    private final AtomicLong rejected = new AtomicLong();
    private final AtomicLong aggregations = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();
    /**
     * Error messages per source name, in the order recordError added them. Entries are never
     * removed, so this log grows with every recorded error.
     */
    private final Map<String, List<String>> errorLog = new ConcurrentHashMap<>();

    public void recordEventIngested() {
        ingested.incrementAndGet();
    }

    public void recordEventRejected() {
        rejected.incrementAndGet();
    }

    public void recordAggregation() {
        aggregations.incrementAndGet();
    }

    public void recordError(String source, String message) {
        errors.incrementAndGet();
        errorLog.computeIfAbsent(source, k -> new ArrayList<>()).add(message);
        log.warn("Analytics error recorded from {}: {}", source, message);
    }

    public long totalIngested() {
        return ingested.get();
    }

    public long totalRejected() {
        return rejected.get();
    }

    public long totalAggregations() {
        return aggregations.get();
    }

    public long errorCount() {
        return errors.get();
    }

    public AnalyticsServiceReport generateReport() {
        List<String> recentErrors = new ArrayList<>();
        // Each stored message is flattened as "source: message". Order across sources follows the
        // map's iteration order, while each source keeps its own insertion order.
        errorLog.forEach((src, msgs) -> {
            for (String msg : msgs) {
                recentErrors.add(src + ": " + msg);
            }
        });
        AnalyticsServiceReport report = new AnalyticsServiceReport(
            ingested.get(), rejected.get(), aggregations.get(),
            errors.get(), recentErrors
        );
        log.info("Generated analytics service report");
        return report;
    }

    public record AnalyticsServiceReport(
        long totalIngested, long totalRejected,
        long totalAggregations, long errorCount,
        List<String> recentErrors
    ) {
        public AnalyticsServiceReport {
            // The list is copied so that a later change to the caller's list cannot alter the
            // report.
            recentErrors = List.copyOf(recentErrors);
        }
    }
}
