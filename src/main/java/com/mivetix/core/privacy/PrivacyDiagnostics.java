/*
 * Counts privacy events with atomic counters and keeps a map of error messages, then bundles both
 * into a PrivacyReport. Each counter is updated on its own. A report reads them one after another,
 * not as a single atomic snapshot.
 */
package com.mivetix.core.privacy;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PrivacyDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(PrivacyDiagnostics.class);
    private final AtomicLong consentChanges = new AtomicLong();
    private final AtomicLong dataExports = new AtomicLong();
    private final AtomicLong deletionRequests = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();
    /**
     * Keyed by source plus message, so two identical errors from one source give errorCount 2 but
     * only one map entry.
     */
    private final Map<String, String> errorLog = new ConcurrentHashMap<>();

    public void recordConsentChange() {
        consentChanges.incrementAndGet();
    }

    public void recordDataExport() {
        dataExports.incrementAndGet();
    }

    public void recordDeletionRequest() {
        deletionRequests.incrementAndGet();
    }

    public void recordError(String source, String message) {
        errors.incrementAndGet();
        errorLog.put(source + ":" + message, message);
        log.warn("Privacy error from {}: {}", source, message);
    }

    public long totalConsentChanges() {
        return consentChanges.get();
    }

    public long totalDataExports() {
        return dataExports.get();
    }

    public long totalDeletionRequests() {
        return deletionRequests.get();
    }

    public long errorCount() {
        return errors.get();
    }

    public PrivacyReport generateReport() {
        var errs = new HashMap<String, String>();
        // Copying into a HashMap and then through Map.copyOf gives the report an immutable map
        // that later errors do not change.
        errorLog.forEach(errs::put);
        PrivacyReport report = new PrivacyReport(
            consentChanges.get(),
            dataExports.get(),
            deletionRequests.get(),
            errors.get(),
            Map.copyOf(errs)
        );
        log.info("Privacy report generated: {} consent changes, {} exports",
            report.totalConsentChanges(), report.totalDataExports());
        return report;
    }
}
