/*
 * Aggregates launch timings and memory samples as running sums and counts, and computes averages
 * from them on demand; snapshot bundles the results into a LauncherMetrics.
 */
package com.mivetix.core.launcher;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class MetricsManager {

    private final AtomicLong totalLaunchTime = new AtomicLong();
    private final AtomicLong launchCount = new AtomicLong();
    private final AtomicLong totalMemoryMb = new AtomicLong();
    private final AtomicLong memorySampleCount = new AtomicLong();
    /**
     * Starts at 0, so it reports 0 until a positive sample arrives and never goes below 0.
     */
    private final AtomicInteger maxMemoryMb = new AtomicInteger();
    private final AtomicLong totalPing = new AtomicLong();
    private final AtomicLong pingCount = new AtomicLong();

    public void recordLaunchTime(long millis) {
        totalLaunchTime.addAndGet(millis);
        launchCount.incrementAndGet();
    }

    public void recordMemoryUsage(int mb) {
        totalMemoryMb.addAndGet(mb);
        memorySampleCount.incrementAndGet();
        maxMemoryMb.updateAndGet(m -> Math.max(m, mb));
    }

    public void recordPing(long ms) {
        totalPing.addAndGet(ms);
        pingCount.incrementAndGet();
    }

    /**
     * Returns 0.0 before any launch is recorded instead of dividing by zero; launches of 100 ms
     * and 300 ms give (400 / 2) = 200.0.
     */
    public double averageLaunchTimeMs() {
        long count = launchCount.get();
        return count == 0 ? 0.0 : (double) totalLaunchTime.get() / count;
    }

    public double averageMemoryUsageMb() {
        long count = memorySampleCount.get();
        return count == 0 ? 0.0 : (double) totalMemoryMb.get() / count;
    }

    public int maxMemoryUsageMb() {
        return maxMemoryMb.get();
    }

    /**
     * The three values are read one at a time, so under concurrent recording they may not come
     * from the same set of samples.
     */
    public LauncherMetrics snapshot() {
        return new LauncherMetrics(
            averageLaunchTimeMs(),
            averageMemoryUsageMb(),
            maxMemoryMb.get()
        );
    }
}
