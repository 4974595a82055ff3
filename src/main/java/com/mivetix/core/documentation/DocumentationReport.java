/*
 * Snapshot of diagnostic counters plus a generation timestamp string; the constructor clamps
 * negative counts to 0 and turns a null timestamp into an empty string.
 */
package com.mivetix.core.documentation;

/** Diagnostic report for documentation metrics. */
public record DocumentationReport(
        long totalDocuments,
        long publishedDocuments,
        long draftDocuments,
        long totalSearches,
        long errorCount,
        String generatedAt
) {
    public DocumentationReport {
        if (totalDocuments < 0) totalDocuments = 0;
        if (publishedDocuments < 0) publishedDocuments = 0;
        if (draftDocuments < 0) draftDocuments = 0;
        if (totalSearches < 0) totalSearches = 0;
        if (errorCount < 0) errorCount = 0;
        if (generatedAt == null) generatedAt = "";
    }
}
