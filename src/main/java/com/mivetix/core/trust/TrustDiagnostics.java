/*
 * Counts trust events in per-instance atomic counters for verifications, risk assessments,
 * reports, appeals and errors; nothing resets them. The record methods only increment and log.
 * generateReport reads each counter separately, so under concurrent updates its five values need
 * not come from the same instant.
 */
package com.mivetix.core.trust;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class TrustDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(TrustDiagnostics.class);

    public record TrustReport(long totalVerifications, long totalRiskAssessments,
                              long totalReports, long totalAppeals, long errorCount) {}

    private final AtomicLong verifications = new AtomicLong();
    private final AtomicLong riskAssessments = new AtomicLong();
    private final AtomicLong reports = new AtomicLong();
    private final AtomicLong appeals = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();

    /**
     * The type is only logged; all verification types share one counter.
     */
    public void recordVerification(String type) {
        verifications.incrementAndGet();
        log.debug("Verification recorded: {}", type);
    }

    /**
     * The level is only logged; TrustMetrics keeps the per-level breakdown.
     */
    public void recordRiskAssessment(String level) {
        riskAssessments.incrementAndGet();
        log.debug("Risk assessment recorded: {}", level);
    }

    public void recordReport() {
        reports.incrementAndGet();
    }

    public void recordAppeal() {
        appeals.incrementAndGet();
    }

    /**
     * Each error is logged at error level as well as counted.
     */
    public void recordError(String source, String message) {
        errors.incrementAndGet();
        log.error("Error from {}: {}", source, message);
    }

    public long totalVerifications() {
        return verifications.get();
    }

    public long totalRiskAssessments() {
        return riskAssessments.get();
    }

    public long totalReports() {
        return reports.get();
    }

    public long totalAppeals() {
        return appeals.get();
    }

    public long errorCount() {
        return errors.get();
    }

    /**
     * Builds an immutable record from the current values, so later increments do not change a
     * report already returned.
     */
    public TrustReport generateReport() {
        return new TrustReport(verifications.get(), riskAssessments.get(),
                reports.get(), appeals.get(), errors.get());
    }
}
