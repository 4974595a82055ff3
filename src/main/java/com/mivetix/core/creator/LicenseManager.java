/*
 * Keeps licenses in a concurrent map keyed by a random UUID. Records are immutable, so revoking
 * stores a copy with active set to false. validate checks only that the license exists and is
 * active, while isLicensed also requires a matching owner.
 */
package com.mivetix.core.creator;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class LicenseManager {

    public record License(String id, String productId, String type, String owner, boolean active, long createdAt) {}

    private static final Logger log = LoggerFactory.getLogger(LicenseManager.class);
    private final Map<String, License> licenses = new ConcurrentHashMap<>();

    public License createLicense(String productId, String type) {
        String id = UUID.randomUUID().toString();
        // Created active. The owner field starts empty, and no method in this class changes it.
        License license = new License(id, productId, type, "", true, System.currentTimeMillis());
        licenses.put(id, license);
        log.info("License created: {} for product {}", id, productId);
        return license;
    }

    public boolean validate(String licenseId) {
        License l = licenses.get(licenseId);
        return l != null && l.active();
    }

    public boolean revoke(String licenseId) {
        License l = licenses.get(licenseId);
        // Returns false for an unknown or already revoked license, so a second revoke reports
        // false. Revoked licenses stay stored and still appear in getProductLicenses.
        if (l == null || !l.active()) return false;
        licenses.put(licenseId, new License(l.id(), l.productId(), l.type(), l.owner(), false, l.createdAt()));
        log.info("License revoked: {}", licenseId);
        return true;
    }

    public List<License> getProductLicenses(String productId) {
        return licenses.values().stream()
            .filter(l -> l.productId().equals(productId))
            .collect(Collectors.toList());
    }

    public boolean isLicensed(String productId, String owner) {
        // Linear scan over every license on each call.
        return licenses.values().stream()
            .anyMatch(l -> l.productId().equals(productId) && l.owner().equals(owner) && l.active());
    }
}
