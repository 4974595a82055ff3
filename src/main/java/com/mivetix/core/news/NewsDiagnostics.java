/*
 * Counts news events in separate atomic counters that only increase, and turns them into a
 * NewsReport on demand.
 */
package com.mivetix.core.news;

import java.util.concurrent.atomic.AtomicLong;

/** News system diagnostics and reporting. */
public class NewsDiagnostics {
    private final AtomicLong articlesCreated = new AtomicLong(0);
    private final AtomicLong articlesPublished = new AtomicLong(0);
    private final AtomicLong commentsAdded = new AtomicLong(0);
    private final AtomicLong mediaUploaded = new AtomicLong(0);
    private final AtomicLong errors = new AtomicLong(0);

    public void recordArticleCreated() { articlesCreated.incrementAndGet(); }
    public void recordArticlePublished() { articlesPublished.incrementAndGet(); }
    public void recordCommentAdded() { commentsAdded.incrementAndGet(); }
    public void recordMediaUploaded() { mediaUploaded.incrementAndGet(); }
    public void recordError() { errors.incrementAndGet(); }

    public long totalArticles() { return articlesCreated.get(); }
    public long publishedArticles() { return articlesPublished.get(); }
    /**
     * This value is derived, not stored: 5 created and 2 published gives 3. Nothing here ever
     * decrements either counter.
     */
    public long draftArticles() { return articlesCreated.get() - articlesPublished.get(); }
    public long totalComments() { return commentsAdded.get(); }
    public long totalMedia() { return mediaUploaded.get(); }
    public long errorCount() { return errors.get(); }

    public NewsReport generateReport() {
        // Each counter is read separately, so events recorded during the call can leave the fields
        // slightly out of step. generatedAt is the current time in milliseconds.
        return new NewsReport(
            articlesCreated.get(), articlesPublished.get(),
            draftArticles(), commentsAdded.get(),
            mediaUploaded.get(), errors.get(),
            System.currentTimeMillis()
        );
    }
}
