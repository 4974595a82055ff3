package com.mivetix.core.marketplace;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Provides diagnostics and health monitoring for the marketplace subsystem.
 *
 * <p>Features include:
 * <ul>
 *     <li>Tracking total searches, purchases, downloads, and reviews</li>
 *     <li>Recording and counting errors</li>
 *     <li>Generating a consolidated marketplace report</li>
 * </ul>
 */
public class MarketplaceDiagnostics {


    private static final Logger log = LoggerFactory.getLogger(MarketplaceDiagnostics.class);


    /**
     * Immutable record representing a marketplace report.
     *
     * @param totalSearches total number of searches performed.
     * @param totalPurchases total number of purchases completed.
     * @param totalDownloads total number of downloads.
     * @param totalReviews total number of reviews submitted.
     * @param errorCount total number of errors recorded.
     */
    public record MarketplaceReport(long totalSearches, long totalPurchases,
                                    long totalDownloads, long totalReviews,
                                    long errorCount) {}


    private final AtomicLong totalSearches = new AtomicLong();
    private final AtomicLong totalPurchases = new AtomicLong();
    private final AtomicLong totalDownloads = new AtomicLong();
    private final AtomicLong totalReviewsRecords = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    /** Record a search event. */
    public void recordSearch() {
        totalSearches.incrementAndGet();
    }

    /** Record a purchase event. */
    public void recordPurchase(String itemId) {
        totalPurchases.incrementAndGet();
        log.debug("Recorded purchase for item {}", itemId);
    }

    /** Record a download event. */
    public void recordDownload(String itemId) {
        totalDownloads.incrementAndGet();
        log.debug("Recorded download for item {}", itemId);
    }

    /** Record a review event. */
    public void recordReview(String itemId) {
        totalReviewsRecords.incrementAndGet();
        log.debug("Recorded review for item {}", itemId);
    }

    /** Record an error from a subsystem. */
    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("Marketplace error from {}: {}", source, message);
    }

    /** Return the total number of recorded searches. */
    public long totalSearches() {
        return totalSearches.get();
    }

    /** Return the total number of recorded purchases. */
    public long totalPurchases() {
        return totalPurchases.get();
    }

    /** Return the total number of recorded downloads. */
    public long totalDownloads() {
        return totalDownloads.get();
    }

    /** Return the total number of recorded reviews. */
    public long totalReviews() {
        return totalReviewsRecords.get();
    }

    /** Return the total number of recorded errors. */
    public long errorCount() {
        return errorCount.get();
    }

    /**
     * Generate a consolidated marketplace report from all recorded counters.
     *
     * @return a marketplace report.
     */
    public MarketplaceReport generateReport() {
        return new MarketplaceReport(totalSearches.get(), totalPurchases.get(),
                totalDownloads.get(), totalReviewsRecords.get(), errorCount.get());
    }
}
