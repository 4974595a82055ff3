/*
 * License terms for one asset; expiryDate is compared against epoch milliseconds.
 */
package com.mivetix.core.copyright;

public record LicenseProfile(
        String assetId, String owner, String licenseType, String attribution,
        boolean commercialUse, long expiryDate, boolean verified
) {}
