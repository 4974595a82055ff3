/*
 * Atomic counters for analyses, generations, reviews, found bugs and errors, plus a report that
 * derives the generation success rate.
 */
package com.mivetix.core.aiprogramming;

import java.util.concurrent.atomic.AtomicLong;

public class AIProgrammingDiagnostics {
    private final AtomicLong totalAnalyses = new AtomicLong();
    private final AtomicLong totalGenerations = new AtomicLong();
    private final AtomicLong successfulGenerations = new AtomicLong();
    private final AtomicLong failedGenerations = new AtomicLong();
    private final AtomicLong totalReviews = new AtomicLong();
    private final AtomicLong totalBugsFound = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    public void recordAnalysis() { totalAnalyses.incrementAndGet(); }
    /**
     * Each call raises the total and exactly one of the success or failure counters, so successful
     * plus failed equals total.
     */
    public void recordGeneration(boolean success) {
        totalGenerations.incrementAndGet();
        if (success) successfulGenerations.incrementAndGet();
        else failedGenerations.incrementAndGet();
    }
    public void recordReview() { totalReviews.incrementAndGet(); }
    public void recordError() { errorCount.incrementAndGet(); }

    public long totalAnalyses() { return totalAnalyses.get(); }
    public long totalGenerations() { return totalGenerations.get(); }
    public long successfulGenerations() { return successfulGenerations.get(); }
    public long failedGenerations() { return failedGenerations.get(); }
    public long totalReviews() { return totalReviews.get(); }
    public long totalBugsFound() { return totalBugsFound.get(); }
    /**
     * Unlike the other counters this adds a batch count; AIProgrammingManager passes the size of
     * each bug list.
     */
    public void addBugsFound(long count) { totalBugsFound.addAndGet(count); }
    public long errorCount() { return errorCount.get(); }

    public AIProgrammingReport generateReport() {
        long total = totalGenerations.get();
        // Percentage of generations that succeeded: 3 of 4 gives 75.0. With no generations it is
        // 0, which avoids dividing by zero.
        double rate = total == 0 ? 0 : (double) successfulGenerations.get() / total * 100;
        // Each counter is read separately, so updates made during the call can yield figures from
        // slightly different moments.
        return new AIProgrammingReport(totalAnalyses.get(), totalGenerations.get(), successfulGenerations.get(),
                failedGenerations.get(), totalReviews.get(), totalBugsFound.get(), errorCount.get(), rate);
    }
}
