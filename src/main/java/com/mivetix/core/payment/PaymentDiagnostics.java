package com.mivetix.core.payment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Collects diagnostics for the payment system.
 */
public class PaymentDiagnostics {

    /**
     * A snapshot of payment system diagnostics.
     *
     * @param totalPayments total payments processed.
     * @param successfulPayments number of successful payments.
     * @param failedPayments number of failed payments.
     * @param totalRefunds number of refunds issued.
     * @param fraudAlerts number of fraud alerts raised.
     * @param conversionCount number of currency conversions performed.
     * @param errorCount number of retained errors.
     * @param errors list of recent error messages.
     */
    public record PaymentReport(
            long totalPayments,
            long successfulPayments,
            long failedPayments,
            long totalRefunds,
            long fraudAlerts,
            long conversionCount,
            long errorCount,
            List<String> errors) {
    }

    private final AtomicLong payments = new AtomicLong();
    private final AtomicLong successful = new AtomicLong();
    private final AtomicLong failed = new AtomicLong();
    private final AtomicLong refunds = new AtomicLong();
    private final AtomicLong fraudAlerts = new AtomicLong();
    private final AtomicLong conversions = new AtomicLong();
    private final List<String> errors = new ArrayList<>();

    /**
     * Records a payment attempt.
     *
     * @param provider the payment provider.
     * @param success whether the payment succeeded.
     */
    public void recordPayment(String provider, boolean success) {
        payments.incrementAndGet();
        if (success) {
            successful.incrementAndGet();
        } else {
            failed.incrementAndGet();
        }
    }

    /**
     * Records a refund.
     */
    public void recordRefund() {
        refunds.incrementAndGet();
    }

    /**
     * Records a fraud alert.
     */
    public void recordFraudAlert() {
        fraudAlerts.incrementAndGet();
    }

    /**
     * Records a currency conversion.
     */
    public void recordCurrencyConversion() {
        conversions.incrementAndGet();
    }

    /**
     * Records an error message.
     *
     * @param source the error source.
     * @param message the error message.
     */
    public void recordError(String source, String message) {
        synchronized (errors) {
            errors.add(source + ": " + message);
            if (errors.size() > 100) {
                errors.remove(0);
            }
        }
    }

    /**
     * Returns the total number of payments.
     */
    public long totalPayments() {
        return payments.get();
    }

    /**
     * Returns the number of successful payments.
     */
    public long successfulPayments() {
        return successful.get();
    }

    /**
     * Returns the number of failed payments.
     */
    public long failedPayments() {
        return failed.get();
    }

    /**
     * Returns the total number of refunds.
     */
    public long totalRefunds() {
        return refunds.get();
    }

    /**
     * Returns the number of fraud alerts.
     */
    public long fraudAlerts() {
        return fraudAlerts.get();
    }

    /**
     * Returns the number of currency conversions.
     */
    public long conversionCount() {
        return conversions.get();
    }

    /**
     * Returns the number of retained errors.
     */
    public long errorCount() {
        synchronized (errors) {
            return errors.size();
        }
    }

    /**
     * Generates a comprehensive payment diagnostics report.
     *
     * @return a payment report.
     */
    public PaymentReport generateReport() {
        synchronized (errors) {
            return new PaymentReport(
                    payments.get(),
                    successful.get(),
                    failed.get(),
                    refunds.get(),
                    fraudAlerts.get(),
                    conversions.get(),
                    errors.size(),
                    List.copyOf(errors)
            );
        }
    }
}
