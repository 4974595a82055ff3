/*
 * Counts publishes, purchases, reviews and errors with independent atomic counters. The manager
 * bumps them after each successful operation, and generateReport copies them into an immutable
 * report.
 */
package com.mivetix.core.marketplaceservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class MarketplaceServiceDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(MarketplaceServiceDiagnostics.class);

    private final AtomicLong publishes = new AtomicLong();
    private final AtomicLong purchases = new AtomicLong();
    private final AtomicLong reviews = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    public void recordPublish() {
        publishes.incrementAndGet();
    }

    public void recordPurchase() {
        purchases.incrementAndGet();
    }

    public void recordReview() {
        reviews.incrementAndGet();
    }

    /**
     * Besides being counted, each error is written to the error log along with its source.
     */
    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("Marketplace service error from {}: {}", source, message);
    }

    public long totalPublishes() {
        return publishes.get();
    }

    public long totalPurchases() {
        return purchases.get();
    }

    public long totalReviews() {
        return reviews.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    /**
     * Each counter is read separately, so a report taken during concurrent updates may mix counts
     * from slightly different moments.
     */
    public MPServiceReport generateReport() {
        return new MPServiceReport(publishes.get(), purchases.get(), reviews.get(), errorCount.get());
    }
}
