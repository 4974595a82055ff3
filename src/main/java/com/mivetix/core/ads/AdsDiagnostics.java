/*
 * Keeps process-wide ad counters and a bounded log of recent error messages. The counters are
 * lock-free atomics, while every read and write of the error list synchronizes on the list itself.
 */
package com.mivetix.core.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class AdsDiagnostics {

    public record AdsReport(long totalImpressions, long totalClicks,
                             long totalConversions, long errorCount,
                             List<String> errors) {}

    private final AtomicLong impressions = new AtomicLong();
    private final AtomicLong clicks = new AtomicLong();
    private final AtomicLong conversions = new AtomicLong();
    /**
     * Holds only the newest 100 messages; any access must hold this list's lock.
     */
    private final List<String> errors = new ArrayList<>();

    public void recordImpression() { impressions.incrementAndGet(); }
    public void recordClick() { clicks.incrementAndGet(); }
    public void recordConversion() { conversions.incrementAndGet(); }
    public void recordError(String source, String message) {
        synchronized (errors) {
            errors.add(source + ": " + message);
            // Drops the oldest entry when the 101st arrives, so the list never exceeds 100 and
            // errorCount reports retained messages, not every error recorded.
            if (errors.size() > 100) errors.remove(0);
        }
    }

    public long totalImpressions() { return impressions.get(); }
    public long totalClicks() { return clicks.get(); }
    public long totalConversions() { return conversions.get(); }
    public long errorCount() {
        synchronized (errors) {
            return errors.size();
        }
    }

    public AdsReport generateReport() {
        // The error copy and its size are taken under one lock so they agree; the counters are
        // read alongside but are not frozen by it.
        synchronized (errors) {
            return new AdsReport(impressions.get(), clicks.get(),
                    conversions.get(), errors.size(),
                    List.copyOf(errors));
        }
    }
}
