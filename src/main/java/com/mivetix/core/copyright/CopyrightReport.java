/*
 * A copy of the four diagnostic counters taken at one point in time.
 */
package com.mivetix.core.copyright;

public record CopyrightReport(
        long totalLicenses, long totalClaims, long totalTakedowns, long errorCount
) {}
