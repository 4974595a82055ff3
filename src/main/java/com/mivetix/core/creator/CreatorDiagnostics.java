/*
 * Shared counters for the creator components. Registrations, verifications, sales and payouts are
 * atomic longs, and errors are kept as strings in a list guarded by its own lock. The profile,
 * revenue and payout managers increment these counters, and generateReport snapshots them into a
 * record.
 */
package com.mivetix.core.creator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class CreatorDiagnostics {

    public record CreatorReport(long totalRegistrations, long totalVerifications,
                                 long totalSales, long totalPayouts,
                                 long errorCount, List<String> recentErrors) {}

    private final AtomicLong registrations = new AtomicLong();
    private final AtomicLong verifications = new AtomicLong();
    private final AtomicLong sales = new AtomicLong();
    private final AtomicLong payouts = new AtomicLong();
    /**
     * Grows without limit. Every read and write synchronizes on this list.
     */
    private final List<String> errors = new ArrayList<>();

    public void recordRegistration() { registrations.incrementAndGet(); }
    public void recordVerification() { verifications.incrementAndGet(); }
    public void recordSale() { sales.incrementAndGet(); }
    public void recordPayout() { payouts.incrementAndGet(); }
    public void recordError(String source, String message) {
        synchronized (errors) {
            // Each entry is stored as "source: message".
            errors.add(source + ": " + message);
        }
    }

    public long totalRegistrations() { return registrations.get(); }
    public long totalVerifications() { return verifications.get(); }
    public long totalSales() { return sales.get(); }
    public long totalPayouts() { return payouts.get(); }
    public long errorCount() {
        synchronized (errors) { return errors.size(); }
    }

    public CreatorReport generateReport() {
        List<String> recent;
        synchronized (errors) {
            recent = List.copyOf(errors);
        }
        // The counters are read one at a time, not as one atomic step. recentErrors holds every
        // recorded error, not only recent ones.
        return new CreatorReport(registrations.get(), verifications.get(),
            sales.get(), payouts.get(), errors.size(), recent);
    }
}
