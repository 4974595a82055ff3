/*
 * Collects billing counters in atomic longs and error messages grouped by source, then turns them
 * into an immutable report. Callers record events as they happen. generateReport reads each
 * counter separately, so under concurrent updates the figures in one report need not belong to a
 * single instant.
 */
package com.mivetix.core.billingservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BillingServiceDiagnostics {

    /**
     * A point-in-time report. The compact constructor copies the error list, so later changes to
     * the list passed in do not show in the report.
     */
    public record BillingServiceReport(
            long totalPurchases,
            long successfulPurchases,
            long failedPurchases,
            long totalRefunds,
            long totalRenewals,
            long errorCount,
            List<String> recentErrors
    ) {
        public BillingServiceReport {
            recentErrors = List.copyOf(recentErrors);
        }
    }

    private static final Logger log = LoggerFactory.getLogger(BillingServiceDiagnostics.class);

    private final AtomicLong purchases = new AtomicLong();
    private final AtomicLong successfulPurchases = new AtomicLong();
    private final AtomicLong failedPurchases = new AtomicLong();
    private final AtomicLong refunds = new AtomicLong();
    private final AtomicLong renewals = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();

    private final Map<String, List<String>> errorLog = new ConcurrentHashMap<>();

    public BillingServiceDiagnostics() {
    }

    /**
     * Each call bumps the total and exactly one of the success and failure counters, so total
     * equals successful plus failed once no calls are in flight.
     */
    public void recordPurchase(boolean success) {
        purchases.incrementAndGet();
        if (success) {
            successfulPurchases.incrementAndGet();
        } else {
            failedPurchases.incrementAndGet();
        }
    }

    public void recordRefund() {
        refunds.incrementAndGet();
    }

    /**
     * Successful and failed renewals both count as renewals. A failure also raises the error count
     * but adds no error-log entry, so errorCount can be higher than the number of listed errors.
     */
    public void recordRenewal(boolean success) {
        renewals.incrementAndGet();
        if (!success) {
            errors.incrementAndGet();
        }
    }

    public void recordError(String source, String message) {
        errors.incrementAndGet();
        // The message list for a source is created on first use and keeps every message recorded
        // for that source.
        errorLog.computeIfAbsent(source, k -> new ArrayList<>()).add(message);
        log.warn("Billing error recorded from {}: {}", source, message);
    }

    public long totalPurchases() {
        return purchases.get();
    }

    public long successfulPurchases() {
        return successfulPurchases.get();
    }

    public long failedPurchases() {
        return failedPurchases.get();
    }

    public long totalRefunds() {
        return refunds.get();
    }

    public long totalRenewals() {
        return renewals.get();
    }

    public long errorCount() {
        return errors.get();
    }

    /**
     * Flattens the error log into "source: message" strings, so recordError("processRefund",
     * "unknown transaction") becomes "processRefund: unknown transaction". Messages stay in
     * recording order within a source, while the order of sources follows map iteration. Every
     * message recorded so far is included.
     */
    public BillingServiceReport generateReport() {
        ArrayList<String> recentErrors = new ArrayList<>();
        errorLog.forEach((src, msgs) -> {
            for (String msg : msgs) {
                recentErrors.add(src + ": " + msg);
            }
        });
        BillingServiceReport report = new BillingServiceReport(
                purchases.get(), successfulPurchases.get(), failedPurchases.get(),
                refunds.get(), renewals.get(), errors.get(),
                recentErrors
        );
        log.info("Generated billing service report");
        return report;
    }
}
