/*
 * Accumulates timing and cache statistics in atomic counters, derives averages and rates from them
 * on demand, and bundles the derived values in snapshot.
 */
package com.mivetix.core.licensing;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class MetricsManager {

    private final AtomicLong totalValidationTime = new AtomicLong();
    private final AtomicLong validationCount = new AtomicLong();
    private final AtomicLong cacheHits = new AtomicLong();
    private final AtomicLong cacheMisses = new AtomicLong();
    private final AtomicInteger maxActiveLicenses = new AtomicInteger();
    private final AtomicReference<Integer> currentActive = new AtomicReference<>(0);

    public void recordValidationTime(long millis) {
        totalValidationTime.addAndGet(millis);
        validationCount.incrementAndGet();
    }

    public void recordCacheHit() {
        cacheHits.incrementAndGet();
    }

    public void recordCacheMiss() {
        cacheMisses.incrementAndGet();
    }

    public void recordActiveLicenses(int count) {
        currentActive.set(count);
        // The maximum is updated through a retrying atomic function, so concurrent calls can't
        // lose a higher count.
        maxActiveLicenses.updateAndGet(m -> Math.max(m, count));
    }

    public double averageValidationTimeMs() {
        long count = validationCount.get();
        // Example: three validations of 2, 4 and 6 ms give 12 / 3 = 4.0, and with none recorded it
        // returns 0.0.
        return count == 0 ? 0.0 : (double) totalValidationTime.get() / count;
    }

    public double cacheHitRate() {
        long total = cacheHits.get() + cacheMisses.get();
        // The hit rate is hits over hits plus misses, so 3 hits and 1 miss give 0.75.
        return total == 0 ? 0.0 : (double) cacheHits.get() / total;
    }

    public int maxActiveLicenses() { return maxActiveLicenses.get(); }

    public LicensingMetrics snapshot() {
        return new LicensingMetrics(
                averageValidationTimeMs(),
                cacheHitRate(),
                maxActiveLicenses.get()
        );
    }
}
