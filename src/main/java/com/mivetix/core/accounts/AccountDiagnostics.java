/*
 * Collects account activity for reporting. Login, logout and sync counts live in atomic counters,
 * and a bounded list of error strings is guarded by locking on the list itself. Callers feed it
 * through the record methods and read it back either one field at a time or as one immutable
 * report snapshot.
 */
package com.mivetix.core.accounts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountDiagnostics {

    public record AccountReport(
            long totalLogins,
            long totalLogouts,
            long totalSyncs,
            long errorCount,
            List<String> recentErrors
    ) {}

    private final AtomicInteger logins = new AtomicInteger();
    private final AtomicInteger logouts = new AtomicInteger();
    private final AtomicInteger syncs = new AtomicInteger();
    private final List<String> errors = new ArrayList<>();

    public void recordLogin() { logins.incrementAndGet(); }
    public void recordLogout() { logouts.incrementAndGet(); }
    public void recordSync() { syncs.incrementAndGet(); }

    public void recordError(String source, String message) {
        synchronized (errors) {
            errors.add(source + ": " + message);
            // Keep only the 100 most recent errors
            if (errors.size() > 100) errors.remove(0);
        }
    }

    public long totalLogins() { return logins.get(); }
    public long totalLogouts() { return logouts.get(); }
    public long totalSyncs() { return syncs.get(); }

    /**
     * Counts only the retained entries, so the result never exceeds 100 even after more errors
     * have been recorded.
     */
    public long errorCount() {
        synchronized (errors) {
            return errors.size();
        }
    }

    /**
     * The error list is copied under its lock, so the report's list and its error count always
     * match. The counters are read without blocking writers.
     */
    public AccountReport generateReport() {
        synchronized (errors) {
            return new AccountReport(
                    logins.get(),
                    logouts.get(),
                    syncs.get(),
                    errors.size(),
                    List.copyOf(errors)
            );
        }
    }
}
