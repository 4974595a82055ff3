/*
 * Keeps thread-safe running counters for donations, subscriptions, refunds and errors, plus a
 * donated total held in whole cents. Each counter is its own atomic, and generateReport copies
 * their current values into a DonationReport.
 */
package com.mivetix.core.donations;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DonationDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(DonationDiagnostics.class);

    private final AtomicInteger totalDonations = new AtomicInteger(0);
    private final AtomicInteger totalSubscriptions = new AtomicInteger(0);
    private final AtomicInteger totalRefunds = new AtomicInteger(0);
    private final AtomicInteger errorCount = new AtomicInteger(0);
    /**
     * Holds the sum in cents as a long so concurrent adds stay exact; a double is produced only
     * when the total is read.
     */
    private final AtomicLong totalDonatedCents = new AtomicLong(0);

    public void recordDonation(double amount) {
        totalDonations.incrementAndGet();
        // Rounds to the nearest cent first: 19.999 becomes 1999.9 and then 2000, so totalDonated
        // later reads 20.0.
        totalDonatedCents.addAndGet(Math.round(amount * 100));
    }

    public void recordSubscription() {
        totalSubscriptions.incrementAndGet();
    }

    public void recordRefund() {
        totalRefunds.incrementAndGet();
    }

    public void recordError() {
        errorCount.incrementAndGet();
    }

    public int totalDonations() {
        return totalDonations.get();
    }

    public int totalSubscriptions() {
        return totalSubscriptions.get();
    }

    public int totalRefunds() {
        return totalRefunds.get();
    }

    public double totalDonated() {
        return totalDonatedCents.get() / 100.0;
    }

    public int errorCount() {
        return errorCount.get();
    }

    public DonationReport generateReport() {
        // Counters are read one after another, so a record call running at the same time may show
        // in one field but not in another.
        DonationReport report = new DonationReport(totalDonations.get(), totalSubscriptions.get(), totalRefunds.get(), totalDonated(), errorCount.get(), Instant.now().toString());
        log.info("Generated donation report");
        return report;
    }
}
