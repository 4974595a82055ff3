package com.mivetix.core.crashanalytics;

import java.util.concurrent.atomic.AtomicLong;

public class CrashAnalyticsDiagnostics {

    private final AtomicLong totalCrashes = new AtomicLong(0);
    private final AtomicLong totalProcessed = new AtomicLong(0);
    private final AtomicLong successfulProcessed = new AtomicLong(0);
    private final AtomicLong failedProcessed = new AtomicLong(0);
    private final AtomicLong totalClusters = new AtomicLong(0);
    private final AtomicLong errorCount = new AtomicLong(0);

    /**
     * Record a crash submission.
     */
    public void recordCrashSubmitted() {
        totalCrashes.incrementAndGet();
    }

    /**
     * Record a crash processing result.
     *
     * @param success true if processed successfully
     */
    public void recordCrashProcessed(boolean success) {
        totalProcessed.incrementAndGet();
        if (success) {
            successfulProcessed.incrementAndGet();
        } else {
            failedProcessed.incrementAndGet();
        }
    }

    /**
     * Record a cluster creation.
     */
    public void recordClusterCreated() {
        totalClusters.incrementAndGet();
    }

    /**
     * Record an error.
     *
     * @param source  the component that produced the error
     * @param message the error message
     */
    public void recordError(String source, String message) {
        if (source != null && message != null) {
            errorCount.incrementAndGet();
        }
    }

    /**
     * Get the total number of crashes submitted.
     *
     * @return total crashes
     */
    public long totalCrashes() {
        return totalCrashes.get();
    }

    /**
     * Get the total number of crashes processed.
     *
     * @return total processed
     */
    public long totalProcessed() {
        return totalProcessed.get();
    }

    /**
     * Get the number of successfully processed crashes.
     *
     * @return successful count
     */
    public long successfulProcessed() {
        return successfulProcessed.get();
    }

    /**
     * Get the number of failed processed crashes.
     *
     * @return failed count
     */
    public long failedProcessed() {
        return failedProcessed.get();
    }

    /**
     * Get the total number of clusters created.
     *
     * @return total clusters
     */
    public long totalClusters() {
        return totalClusters.get();
    }

    /**
     * Get the total error count.
     *
     * @return error count
     */
    public long errorCount() {
        return errorCount.get();
    }

    /**
     * Generate a full analytics report.
     *
     * @return report
     */
    public CrashAnalyticsReport generateReport() {
        return new CrashAnalyticsReport(
                totalCrashes.get(),
                totalProcessed.get(),
                successfulProcessed.get(),
                failedProcessed.get(),
                totalClusters.get(),
                errorCount.get()
        );
    }
}
