/*
 * Thread-safe running counters for the support center, read one by one or as a SupportReport
 * snapshot. The counters change only through the record methods; nothing here resets them.
 */
package com.mivetix.core.supportcenter;

import java.util.concurrent.atomic.AtomicLong;

public class SupportDiagnostics {

    private final AtomicLong totalTickets = new AtomicLong();
    private final AtomicLong resolvedTickets = new AtomicLong();
    private final AtomicLong openTickets = new AtomicLong();
    private final AtomicLong totalArticleViews = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    /**
     * Each created ticket raises both the total and the open count.
     */
    public void recordTicketCreated() {
        totalTickets.incrementAndGet();
        openTickets.incrementAndGet();
    }

    /**
     * Moves one ticket from open to resolved; callers must call this only once per resolution, or
     * openTickets can go negative.
     */
    public void recordTicketResolved() {
        resolvedTickets.incrementAndGet();
        openTickets.decrementAndGet();
    }

    public void recordArticleViewed() {
        totalArticleViews.incrementAndGet();
    }

    /**
     * Only the counter changes; source and message are not stored.
     */
    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
    }

    public long totalTickets() { return totalTickets.get(); }
    public long resolvedTickets() { return resolvedTickets.get(); }
    public long openTickets() { return openTickets.get(); }
    public long totalArticleViews() { return totalArticleViews.get(); }
    public long errorCount() { return errorCount.get(); }

    /**
     * Each counter is read separately, so a report taken during concurrent updates may mix values
     * from before and after a change.
     */
    public SupportReport generateReport() {
        return new SupportReport(totalTickets(), resolvedTickets(),
                openTickets(), totalArticleViews(), errorCount());
    }

    public record SupportReport(long totalTickets, long resolvedTickets,
                                 long openTickets, long totalArticleViews,
                                 long errorCount) {}
}
