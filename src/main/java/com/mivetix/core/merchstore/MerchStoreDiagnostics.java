/*
 * Counts orders, product views, returns and errors with atomic counters that any thread may bump,
 * and packs their current values into a timestamped report. The four values in a report are read
 * one after another, so a report taken while others record may mix counts from slightly different
 * moments.
 */
package com.mivetix.core.merchstore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;

public class MerchStoreDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(MerchStoreDiagnostics.class);
    private final java.util.concurrent.atomic.AtomicInteger totalOrders = new java.util.concurrent.atomic.AtomicInteger(0);
    private final java.util.concurrent.atomic.AtomicInteger totalProductViews = new java.util.concurrent.atomic.AtomicInteger(0);
    private final java.util.concurrent.atomic.AtomicInteger totalReturns = new java.util.concurrent.atomic.AtomicInteger(0);
    private final java.util.concurrent.atomic.AtomicInteger errorCount = new java.util.concurrent.atomic.AtomicInteger(0);

    public void recordOrder() { totalOrders.incrementAndGet(); }
    public void recordProductView() { totalProductViews.incrementAndGet(); }
    public void recordReturn() { totalReturns.incrementAndGet(); }
    public void recordError() { errorCount.incrementAndGet(); }

    public int totalOrders() { return totalOrders.get(); }
    public int totalProductViews() { return totalProductViews.get(); }
    public int totalReturns() { return totalReturns.get(); }
    public int errorCount() { return errorCount.get(); }

    public MerchStoreReport generateReport() {
        // The timestamp is the ISO-8601 text from Instant.toString, taken as the report is built.
        var report = new MerchStoreReport(
            totalOrders.get(),
            totalProductViews.get(),
            totalReturns.get(),
            errorCount.get(),
            Instant.now().toString());
        log.info("Generated merch store report");
        return report;
    }
}
