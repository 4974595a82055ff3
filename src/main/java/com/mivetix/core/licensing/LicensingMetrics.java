/*
 * Snapshot of validation timing, the cache hit rate and the peak count of active licenses.
 */
package com.mivetix.core.licensing;

public record LicensingMetrics(
        double avgValidationTimeMs,
        double cacheHitRate,
        int maxActiveLicenses
) {}
