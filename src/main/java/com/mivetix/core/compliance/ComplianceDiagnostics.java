/*
 * Counts compliance evaluations, passes, violations, audit events and errors, and keeps the
 * distinct error messages; generateReport gathers them into a ComplianceReport and logs a summary.
 */
package com.mivetix.core.compliance;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ComplianceDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(ComplianceDiagnostics.class);
    private final AtomicLong evaluations;
    private final AtomicLong passed;
    private final AtomicLong violations;
    private final AtomicLong auditEvents;
    private final AtomicLong errors;
    /**
     * Keyed by source and message joined with a colon, so a repeated error keeps one entry while
     * errors counts each occurrence.
     */
    private final Map<String, String> errorLog;

    public ComplianceDiagnostics() {
        this.evaluations = new AtomicLong();
        this.passed = new AtomicLong();
        this.violations = new AtomicLong();
        this.auditEvents = new AtomicLong();
        this.errors = new AtomicLong();
        this.errorLog = new ConcurrentHashMap<>();
    }

    /**
     * The parameter hides the passed field, hence this.passed below.
     */
    public void recordEvaluation(boolean passed) {
        evaluations.incrementAndGet();
        if (passed) {
            this.passed.incrementAndGet();
        }
    }

    public void recordViolation() {
        violations.incrementAndGet();
    }

    public void recordAuditEvent() {
        auditEvents.incrementAndGet();
    }

    public void recordError(String source, String message) {
        errors.incrementAndGet();
        // E.g. two calls with source db and message timeout leave errors at 2 and one entry
        // db:timeout mapped to timeout.
        errorLog.put(source + ":" + message, message);
        log.warn("Compliance error from {}: {}", source, message);
    }

    public long totalEvaluations() {
        return evaluations.get();
    }

    public long passedEvaluations() {
        return passed.get();
    }

    public long failedEvaluations() {
        // Derived rather than stored: every evaluation that did not pass, e.g. 10 evaluations with
        // 7 passed gives 3.
        return evaluations.get() - passed.get();
    }

    public long totalViolations() {
        return violations.get();
    }

    public long totalAuditEvents() {
        return auditEvents.get();
    }

    public long errorCount() {
        return errors.get();
    }

    public ComplianceReport generateReport() {
        HashMap<String, String> errs = new HashMap<>();
        // Copies the live map before Map.copyOf, so the report holds an immutable snapshot
        // unaffected by later errors.
        errorLog.forEach(errs::put);
        ComplianceReport report = new ComplianceReport(
            evaluations.get(),
            passed.get(),
            failedEvaluations(),
            violations.get(),
            auditEvents.get(),
            errors.get(),
            Map.copyOf(errs)
        );
        log.info("Compliance report generated: {} evaluations, {} violations",
                 report.totalEvaluations(), report.totalViolations());
        return report;
    }
}
