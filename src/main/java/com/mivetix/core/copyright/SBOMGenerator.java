package com.mivetix.core.copyright;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SBOMGenerator {

    private static final Logger log = LoggerFactory.getLogger(SBOMGenerator.class);

    private final Map<String, List<String>> assetDependencies = new ConcurrentHashMap<>();
    private final Map<String, List<String>> assetLicenses = new ConcurrentHashMap<>();
    private final List<String> blockedLicenses = new CopyOnWriteArrayList<>();

    public SBOMGenerator() {
        blockedLicenses.add("GPL-3.0");
        blockedLicenses.add("AGPL-3.0");
    }

    public SBOMRecord generateSBOM(String assetId) {
        // With no stored data for the asset, the record falls back to a fixed dependency list and
        // to the MIT and Apache-2.0 licenses.
        List<String> deps = assetDependencies.getOrDefault(assetId,
                List.of("log4j:2.17.1", "jackson:2.13.0", "guava:31.0.1"));
        List<String> licenses = assetLicenses.getOrDefault(assetId, List.of("MIT", "Apache-2.0"));
        SBOMRecord record = new SBOMRecord(assetId, "SPDX-2.3", deps, licenses, System.currentTimeMillis());
        log.info("SBOM generated for asset: {}", assetId);
        return record;
    }

    public CompatibilityResult checkLicenseCompatibility(String assetId) {
        // The fallback here is MIT alone, not the two-license fallback that generateSBOM uses.
        List<String> licenses = assetLicenses.getOrDefault(assetId, List.of("MIT"));
        List<String> incompatible = new ArrayList<>();
        for (String lic : licenses) {
            // Case-sensitive exact match: [MIT, GPL-3.0] yields incompatible [GPL-3.0] and the
            // message "Incompatible licenses found: GPL-3.0".
            if (blockedLicenses.contains(lic)) {
                incompatible.add(lic);
            }
        }
        if (incompatible.isEmpty()) {
            return new CompatibilityResult(true, List.of(), "All licenses are compatible");
        }
        return new CompatibilityResult(false, incompatible,
                "Incompatible licenses found: " + String.join(", ", incompatible));
    }

    public void setAssetLicenses(String assetId, List<String> licenses) {
        // Stored as an unmodifiable copy, so later changes to the caller's list do not reach this
        // map, and a null element throws.
        assetLicenses.put(assetId, List.copyOf(licenses));
    }

    public List<String> getBlockedLicenses() {
        return List.copyOf(blockedLicenses);
    }

    public void addBlockedLicense(String licenseName) {
        blockedLicenses.add(licenseName);
        log.info("Blocked license added: {}", licenseName);
    }
}
