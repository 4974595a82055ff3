/*
 * Keeps thread-safe running counters of created jobs, accepted submissions, published bundles and
 * errors. The counters only increase, with nothing here to reset them. A report copies their
 * current values into an immutable record.
 */
package com.mivetix.core.translation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class TranslationDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(TranslationDiagnostics.class);

    private final AtomicLong jobs = new AtomicLong();
    private final AtomicLong translations = new AtomicLong();
    private final AtomicLong bundles = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();

    public void recordJobCreated() {
        jobs.incrementAndGet();
    }

    public void recordTranslationSubmitted() {
        translations.incrementAndGet();
    }

    public void recordBundlePublished() {
        bundles.incrementAndGet();
    }

    /**
     * Besides counting, each error also logs a warning.
     */
    public void recordError() {
        errors.incrementAndGet();
        log.warn("Translation diagnostics error recorded");
    }

    public long totalJobs() {
        return jobs.get();
    }

    public long totalTranslations() {
        return translations.get();
    }

    public long totalBundles() {
        return bundles.get();
    }

    public long errorCount() {
        return errors.get();
    }

    /**
     * Each counter is read separately, so a report taken during concurrent updates may mix values
     * from slightly different moments.
     */
    public TranslationPlatformReport generateReport() {
        TranslationPlatformReport report = new TranslationPlatformReport(
                jobs.get(),
                translations.get(),
                bundles.get(),
                errors.get()
        );
        log.info("Generated translation platform report");
        return report;
    }
}
