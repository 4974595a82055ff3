package com.mivetix.core.documentation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Tracks documentation operations and errors for metrics and debugging. */
public class DocumentationDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(DocumentationDiagnostics.class);

    private final AtomicLong totalDocuments = new AtomicLong(0);
    private final AtomicLong publishedDocuments = new AtomicLong(0);
    private final AtomicLong draftDocuments = new AtomicLong(0);
    private final AtomicLong totalSearches = new AtomicLong(0);
    private final ConcurrentHashMap<String, AtomicLong> errors = new ConcurrentHashMap<>();

    /** Record a new document created. */
    public void recordDocumentCreated() {
        totalDocuments.incrementAndGet();
        draftDocuments.incrementAndGet();
    }

    /** Record a document published. */
    public void recordDocumentPublished() {
        publishedDocuments.incrementAndGet();
        long d = draftDocuments.decrementAndGet();
        if (d < 0) {
            draftDocuments.set(0);
        }
    }

    /** Record a search operation. */
    public void recordSearch() {
        totalSearches.incrementAndGet();
    }

    /** Record an error. */
    public void recordError(String source, String message) {
        errors.computeIfAbsent(source, k -> new AtomicLong(0)).incrementAndGet();
        log.error("Documentation error from {}: {}", source, message);
    }

    /** Get total document count. */
    public long totalDocuments() {
        return totalDocuments.get();
    }

    /** Get published document count. */
    public long publishedDocuments() {
        return publishedDocuments.get();
    }

    /** Get draft document count. */
    public long draftDocuments() {
        return draftDocuments.get();
    }

    /** Get total search count. */
    public long totalSearches() {
        return totalSearches.get();
    }

    /** Get total error count. */
    public long errorCount() {
        return errors.values().stream()
                .mapToLong(AtomicLong::get)
                .sum();
    }

    /** Generate a diagnostics report. */
    public DocumentationReport generateReport() {
        return new DocumentationReport(
                totalDocuments(),
                publishedDocuments(),
                draftDocuments(),
                totalSearches(),
                errorCount(),
                String.valueOf(System.currentTimeMillis())
        );
    }
}
