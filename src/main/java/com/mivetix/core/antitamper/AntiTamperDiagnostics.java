/*
 * Keeps running totals of integrity checks, manifest validations, violations and errors in atomic
 * counters, so concurrent callers can record without locking. Each record method bumps a grand
 * total and then one outcome counter. Getters read single counters, and generateReport gathers all
 * of them, plus a per-severity copy, into an AntiTamperReport.
 */
package com.mivetix.core.antitamper;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AntiTamperDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(AntiTamperDiagnostics.class);

    private final AtomicLong totalChecks = new AtomicLong();
    private final AtomicLong passedChecks = new AtomicLong();
    private final AtomicLong failedChecks = new AtomicLong();
    private final AtomicLong totalValidations = new AtomicLong();
    private final AtomicLong validManifests = new AtomicLong();
    private final AtomicLong invalidManifests = new AtomicLong();
    private final AtomicLong totalViolations = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    /**
     * Per-severity violation counts, keyed by the severity string exactly as given and
     * case-sensitive, so "High" and "high" are separate entries.
     */
    private final ConcurrentHashMap<String, AtomicLong> violationsBySeverity = new ConcurrentHashMap<>();

    public void recordIntegrityCheck(boolean passed) {
        // The total is bumped before the outcome counter, so a concurrent reader can briefly see
        // totalChecks above passedChecks plus failedChecks.
        totalChecks.incrementAndGet();
        if (passed) {
            passedChecks.incrementAndGet();
        } else {
            failedChecks.incrementAndGet();
        }
    }

    public void recordManifestValidation(boolean valid) {
        totalValidations.incrementAndGet();
        if (valid) {
            validManifests.incrementAndGet();
        } else {
            invalidManifests.incrementAndGet();
        }
    }

    public void recordViolation(String severity) {
        totalViolations.incrementAndGet();
        // ConcurrentHashMap rejects null keys, so a null severity throws here after
        // totalViolations has already been incremented.
        violationsBySeverity.computeIfAbsent(severity, k -> new AtomicLong())
                .incrementAndGet();
    }

    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("Error from {}: {}", source, message);
    }

    public long totalChecks() { return totalChecks.get(); }
    public long passedChecks() { return passedChecks.get(); }
    public long failedChecks() { return failedChecks.get(); }
    public long totalValidations() { return totalValidations.get(); }
    public long validManifests() { return validManifests.get(); }
    public long invalidManifests() { return invalidManifests.get(); }
    public long totalViolations() { return totalViolations.get(); }

    public Map<String, Long> violationsBySeverity() {
        // Copies each counter's current value into a new map. Entries are read one at a time, so
        // the copy is not taken at a single instant, and later recordings do not change it.
        ConcurrentHashMap<String, Long> result = new ConcurrentHashMap<>();
        violationsBySeverity.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }

    public long errorCount() { return errorCount.get(); }

    /**
     * Counters are read one after another, so under concurrent recording the figures may come from
     * slightly different moments.
     */
    public AntiTamperReport generateReport() {
        return new AntiTamperReport(
                totalChecks(),
                passedChecks(),
                failedChecks(),
                totalValidations(),
                validManifests(),
                invalidManifests(),
                totalViolations(),
                violationsBySeverity(),
                errorCount()
        );
    }
}
