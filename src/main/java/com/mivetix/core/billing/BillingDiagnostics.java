/*
 * Counts billing events in separate atomic counters that the record methods increment and the
 * getters or generateReport read. Only recordPayment touches more than one counter: it adds to the
 * total and then to exactly one of the success or failure counters. No counter is ever reset.
 */
package com.mivetix.core.billing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Chan doan va thong ke billing.
 */
public class BillingDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(BillingDiagnostics.class);

    private final AtomicLong subscriptions = new AtomicLong(0);
    private final AtomicLong cancellations = new AtomicLong(0);
    private final AtomicLong renewals = new AtomicLong(0);
    private final AtomicLong totalPayments = new AtomicLong(0);
    private final AtomicLong successfulPayments = new AtomicLong(0);
    private final AtomicLong failedPayments = new AtomicLong(0);
    /**
     * Counts recordError calls only; a failed payment does not add to it.
     */
    private final AtomicLong errors = new AtomicLong(0);

    /**
     * Ghi nhan dang ky moi.
     */
    public void recordSubscription() {
        subscriptions.incrementAndGet();
    }

    /**
     * Ghi nhan huy dang ky.
     */
    public void recordCancellation() {
        cancellations.incrementAndGet();
    }

    /**
     * Ghi nhan gia han.
     */
    public void recordRenewal() {
        renewals.incrementAndGet();
    }

    /**
     * Ghi nhan thanh toan.
     *
     * @param success true neu thanh cong, false neu that bai
     */
    public void recordPayment(boolean success) {
        // The total rises before the outcome counter, so a reader between the two steps sees total
        // one higher than successes plus failures.
        totalPayments.incrementAndGet();
        if (success) {
            successfulPayments.incrementAndGet();
        } else {
            failedPayments.incrementAndGet();
        }
    }

    /**
     * Ghi nhan loi.
     *
     * @param source noi phat sinh loi
     * @param message mo ta loi
     */
    public void recordError(String source, String message) {
        errors.incrementAndGet();
        // Each error is logged as well as counted, and the source and message go to the logger
        // unchanged.
        log.error("Error from {}: {}", source, message);
    }

    public long totalSubscriptions() {
        return subscriptions.get();
    }

    public long totalCancellations() {
        return cancellations.get();
    }

    public long totalRenewals() {
        return renewals.get();
    }

    public long totalPayments() {
        return totalPayments.get();
    }

    public long successfulPayments() {
        return successfulPayments.get();
    }

    public long failedPayments() {
        return failedPayments.get();
    }

    public long errorCount() {
        return errors.get();
    }

    /**
     * Each counter is read on its own, so while recording runs concurrently the report is not a
     * single atomic snapshot. For example, successfulPayments plus failedPayments may be one less
     * than totalPayments.
     */
    public BillingReport generateReport() {
        return new BillingReport(
                subscriptions.get(),
                cancellations.get(),
                renewals.get(),
                totalPayments.get(),
                successfulPayments.get(),
                failedPayments.get(),
                errors.get()
        );
    }

    /**
     * Holds the counts as they were read when the report was built; later recording does not
     * change a report already returned.
     */
    public record BillingReport(
            long totalSubscriptions,
            long totalCancellations,
            long totalRenewals,
            long totalPayments,
            long successfulPayments,
            long failedPayments,
            long errorCount
    ) {}
}
