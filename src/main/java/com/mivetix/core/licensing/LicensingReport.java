/*
 * Point-in-time copy of the counters kept by DiagnosticsManager.
 */
package com.mivetix.core.licensing;

public record LicensingReport(
        long totalErrors,
        long totalValidations,
        long passedValidations,
        long failedValidations,
        long grants,
        long revocations
) {}
