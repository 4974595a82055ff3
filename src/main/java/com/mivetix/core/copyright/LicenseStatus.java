package com.mivetix.core.copyright;

public record LicenseStatus(
        int totalLicenses, int expiringSoon, int activeDisputes, int verifiedLicenses
) {}
