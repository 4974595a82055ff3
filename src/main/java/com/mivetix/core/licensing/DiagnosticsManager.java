/*
 * Keeps running thread-safe counts of errors, validation outcomes, grants and revocations, and
 * packs them into a LicensingReport on request. No counter is reset here, so each one only grows
 * for the life of the instance.
 */
package com.mivetix.core.licensing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class DiagnosticsManager {

    private static final Logger log = LoggerFactory.getLogger(DiagnosticsManager.class);
    private final AtomicLong totalErrors = new AtomicLong();
    private final AtomicLong totalValidations = new AtomicLong();
    private final AtomicLong passedValidations = new AtomicLong();
    private final AtomicLong failedValidations = new AtomicLong();
    private final AtomicLong grants = new AtomicLong();
    private final AtomicLong revocations = new AtomicLong();

    /**
     * Each error both raises the count and is logged at error level with its code.
     */
    public void recordError(String code, String message) {
        totalErrors.incrementAndGet();
        log.error("Licensing error [{}]: {}", code, message);
    }

    public void recordValidation(boolean passed) {
        // Every call adds to the total and to exactly one of passed or failed, so the total equals
        // passed plus failed once updates settle.
        totalValidations.incrementAndGet();
        if (passed) {
            passedValidations.incrementAndGet();
        } else {
            failedValidations.incrementAndGet();
        }
    }

    public void recordGrant() {
        grants.incrementAndGet();
    }

    public void recordRevocation() {
        revocations.incrementAndGet();
    }

    public long totalErrors() { return totalErrors.get(); }
    public long totalValidations() { return totalValidations.get(); }
    public long passedValidations() { return passedValidations.get(); }
    public long failedValidations() { return failedValidations.get(); }
    public long grantsCount() { return grants.get(); }
    public long revocationsCount() { return revocations.get(); }

    /**
     * Each counter is read separately, so under concurrent recording the report can mix values
     * taken at slightly different moments.
     */
    public LicensingReport generateReport() {
        return new LicensingReport(
                totalErrors.get(),
                totalValidations.get(),
                passedValidations.get(),
                failedValidations.get(),
                grants.get(),
                revocations.get()
        );
    }
}
