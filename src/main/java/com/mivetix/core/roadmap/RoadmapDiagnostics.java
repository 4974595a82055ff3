/*
 * Holds four independent AtomicLong counters that callers bump through the record methods and read
 * through the matching getters or through a combined RoadmapReport.
 */
package com.mivetix.core.roadmap;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Diagnostics for roadmap operations.
 */
public class RoadmapDiagnostics {
    private final AtomicLong totalItems = new AtomicLong(0);
    private final AtomicLong totalMilestones = new AtomicLong(0);
    private final AtomicLong totalDependencies = new AtomicLong(0);
    private final AtomicLong errorCount = new AtomicLong(0);

    public void recordItemCreated() { totalItems.incrementAndGet(); }
    public void recordMilestoneReached() { totalMilestones.incrementAndGet(); }
    public void recordDependencyAdded() { totalDependencies.incrementAndGet(); }
    public void recordError() { errorCount.incrementAndGet(); }

    public long totalItems() { return totalItems.get(); }
    public long totalMilestones() { return totalMilestones.get(); }
    public long totalDependencies() { return totalDependencies.get(); }
    public long errorCount() { return errorCount.get(); }

    /**
     * Each counter is read twice with separate get calls, once for the metrics map and once for
     * the record fields, so increments from other threads between the reads can make the two
     * differ.
     */
    public RoadmapReport generateReport() {
        Map<String, Long> metrics = new HashMap<>();
        metrics.put("totalItems", totalItems.get());
        metrics.put("totalMilestones", totalMilestones.get());
        metrics.put("totalDependencies", totalDependencies.get());
        metrics.put("errorCount", errorCount.get());
        return new RoadmapReport(
            Instant.now().toEpochMilli(),
            totalItems.get(), totalMilestones.get(),
            totalDependencies.get(), errorCount.get(), metrics
        );
    }
}
