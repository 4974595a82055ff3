/*
 * Four atomic counters tally expansion activity, and generateReport copies them into an
 * ExpansionReport. Each counter is read separately, so a report taken while others record may mix
 * values from slightly different moments.
 */
package com.mivetix.core.expansion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class ExpansionDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(ExpansionDiagnostics.class);
    private final AtomicLong extensionPoints = new AtomicLong();
    private final AtomicLong namespaces = new AtomicLong();
    private final AtomicLong validations = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();

    public void recordExtensionPointRegistered() {
        extensionPoints.incrementAndGet();
    }

    public void recordNamespaceReserved() {
        namespaces.incrementAndGet();
    }

    public void recordValidation() {
        validations.incrementAndGet();
    }

    public void recordError() {
        errors.incrementAndGet();
        // The warning carries no detail about the error.
        log.warn("Expansion diagnostics error recorded");
    }

    public long totalExtensionPoints() {
        return extensionPoints.get();
    }

    public long totalNamespaces() {
        return namespaces.get();
    }

    public long totalValidations() {
        return validations.get();
    }

    public long errorCount() {
        return errors.get();
    }

    public ExpansionReport generateReport() {
        ExpansionReport report = new ExpansionReport(
            extensionPoints.get(),
            namespaces.get(),
            validations.get(),
            errors.get()
        );
        log.info("Generated expansion report");
        return report;
    }
}
