/*
 * Holds five process-wide counters (sent, bounces, opens, clicks, errors) that any caller bumps
 * independently, and derives open and click rates from them. generateReport reads the current
 * values into an immutable snapshot with a timestamp.
 */
package com.mivetix.core.email;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Tracks email diagnostic metrics.
 */
public class EmailDiagnostics {

    private final AtomicLong sent = new AtomicLong(0);
    private final AtomicLong bounces = new AtomicLong(0);
    private final AtomicLong opens = new AtomicLong(0);
    private final AtomicLong clicks = new AtomicLong(0);
    private final AtomicLong errors = new AtomicLong(0);

    public void recordEmailSent() { sent.incrementAndGet(); }
    public void recordBounce() { bounces.incrementAndGet(); }
    public void recordOpen() { opens.incrementAndGet(); }
    public void recordClick() { clicks.incrementAndGet(); }
    public void recordError() { errors.incrementAndGet(); }

    public long totalSent() { return sent.get(); }
    public long totalBounces() { return bounces.get(); }
    public long totalOpens() { return opens.get(); }
    public long totalClicks() { return clicks.get(); }

    /**
     * Rates divide by sent, so opens above sends give a value over 1.0; for example 4 opens over
     * 10 sends gives 0.4, and zero sends returns 0.0 instead of dividing by zero.
     */
    public double openRate() {
        long s = sent.get();
        return s == 0 ? 0.0 : (double) opens.get() / s;
    }

    public double clickRate() {
        long s = sent.get();
        return s == 0 ? 0.0 : (double) clicks.get() / s;
    }

    public long errorCount() { return errors.get(); }

    /**
     * Each counter is read separately, so under concurrent updates the fields may come from
     * slightly different moments.
     */
    public EmailReport generateReport() {
        return new EmailReport(
            sent.get(), bounces.get(), opens.get(), clicks.get(), errors.get(),
            openRate(), clickRate(), System.currentTimeMillis()
        );
    }
}
