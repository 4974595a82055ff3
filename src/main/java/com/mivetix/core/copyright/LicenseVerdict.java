/*
 * Result of a license check; verifiedAt holds the check time in epoch milliseconds.
 */
package com.mivetix.core.copyright;

public record LicenseVerdict(
        boolean valid, String licenseType, String message, long verifiedAt
) {}
