/*
 * Snapshot of the platform's job, submission, bundle and error counters.
 */
package com.mivetix.core.translation;

public record TranslationPlatformReport(
        long totalJobs,
        long totalTranslations,
        long totalBundles,
        long errorCount
) {}
