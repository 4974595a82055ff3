/*
 * Thread-safe counters for affiliate activity, with revenue kept as a whole number of cents in an
 * AtomicLong so concurrent additions stay exact.
 */
package com.mivetix.core.affiliate;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AffiliateDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(AffiliateDiagnostics.class);

    private final AtomicInteger totalAffiliates = new AtomicInteger(0);
    private final AtomicInteger totalConversions = new AtomicInteger(0);
    private final AtomicInteger totalPayouts = new AtomicInteger(0);
    private final AtomicInteger errorCount = new AtomicInteger(0);
    private final AtomicLong totalRevenue = new AtomicLong(0);

    public void recordAffiliateRegistered() {
        totalAffiliates.incrementAndGet();
    }

    /**
     * The amount is scaled to cents and truncated toward zero by the long cast, so sub-cent parts
     * are dropped: 12.349 becomes 1234 cents. A negative amount lowers the total.
     */
    public void recordConversion(double amount) {
        totalConversions.incrementAndGet();
        totalRevenue.addAndGet((long) (amount * 100));
    }

    public void recordPayout() {
        totalPayouts.incrementAndGet();
    }

    public void recordError() {
        errorCount.incrementAndGet();
    }

    public int totalAffiliates() { return totalAffiliates.get(); }
    public int totalConversions() { return totalConversions.get(); }
    public int totalPayouts() { return totalPayouts.get(); }
    public int errorCount() { return errorCount.get(); }

    /**
     * Converts cents back to currency units, so 1234 cents reports as 12.34; generatedAt is the
     * current Instant as ISO-8601 text. Counters are read one by one, not as one atomic snapshot.
     */
    public AffiliateReport generateReport() {
        double revenue = totalRevenue.get() / 100.0;
        AffiliateReport report = new AffiliateReport(
                totalAffiliates.get(),
                totalConversions.get(),
                totalPayouts.get(),
                revenue,
                errorCount.get(),
                Instant.now().toString());
        log.info("Generated affiliate report: {} affiliates, {} conversions",
                report.totalAffiliates(), report.totalConversions());
        return report;
    }
}
