/*
 * Counts registry events in thread-safe atomic counters and turns them into a report. Each counter
 * only ever goes up: features registered, dependencies added and errors recorded. generateReport
 * stamps the current time and returns the totals twice, once as named fields and once in a
 * name-to-value map.
 */
package com.mivetix.core.featureregistry;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class FeatureDiagnostics {
    private final AtomicLong totalFeatures = new AtomicLong(0);
    private final AtomicLong totalDependencies = new AtomicLong(0);
    private final AtomicLong errorCount = new AtomicLong(0);

    public void recordFeatureRegistered() {
        totalFeatures.incrementAndGet();
    }

    public void recordStatusChange() {
    }

    public void recordDependencyAdded() {
        totalDependencies.incrementAndGet();
    }

    public void recordError() {
        errorCount.incrementAndGet();
    }

    public long totalFeatures() {
        return totalFeatures.get();
    }

    public long totalDependencies() {
        return totalDependencies.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    /**
     * Each counter is read separately for the map and for the fields, with keys matching the
     * report's field names.
     */
    public FeatureRegistryReport generateReport() {
        Map<String, Long> metrics = new HashMap<>();
        metrics.put("totalFeatures", totalFeatures.get());
        metrics.put("totalDependencies", totalDependencies.get());
        metrics.put("errorCount", errorCount.get());
        return new FeatureRegistryReport(
                Instant.now().toEpochMilli(),
                totalFeatures.get(),
                totalDependencies.get(),
                errorCount.get(),
                metrics);
    }
}
