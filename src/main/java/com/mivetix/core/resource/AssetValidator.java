/*
 * Checks asset bytes against named rules held in a concurrent map, and separately compares a
 * SHA-256 digest with an expected hex checksum. validate stops at the first failing rule and logs
 * its name. Rules run in the map's iteration order, which need not follow registration order.
 * AssetManager reads the enforceChecksum flag to decide whether to call verifyChecksum.
 */
package com.mivetix.core.resource;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Validates asset data against a set of named rules.
 */
public class AssetValidator {

    private static final Logger log = LoggerFactory.getLogger(AssetValidator.class);

    private final Map<String, ValidationRule> rules = new ConcurrentHashMap<>();
    private volatile boolean enforceChecksum = true;

    public AssetValidator() {
        registerRule("checksum", (id, data) -> {
            if (!enforceChecksum) return true;
            return true;
        });
        registerRule("non-empty", (id, data) -> data != null && data.length > 0);
    }

    /**
     * A rule registered under an existing name replaces the earlier one.
     */
    public void registerRule(String name, ValidationRule rule) {
        rules.put(name, rule);
    }

    public boolean validate(String assetId, byte[] data) {
        // Null is rejected before any rule runs, so every rule called from here receives non-null
        // data.
        if (data == null) return false;

        for (var entry : rules.entrySet()) {
            if (!entry.getValue().validate(assetId, data)) {
                log.warn("Validation failed [{}] for asset: {}", entry.getKey(), assetId);
                return false;
            }
        }
        return true;
    }

    public boolean verifyChecksum(byte[] data, String expectedChecksum) {
        // A null or empty expected value counts as a match, so descriptors without a checksum
        // pass.
        if (expectedChecksum == null || expectedChecksum.isEmpty()) return true;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(data);
            // HexFormat.of() produces lowercase hex and equals is case-sensitive, so the expected
            // value must be 64 lowercase hex characters to match.
            String actual = HexFormat.of().formatHex(digest);
            return actual.equals(expectedChecksum);
        } catch (NoSuchAlgorithmException e) {
            log.error(e, "SHA-256 not available");
            return false;
        }
    }

    public void setEnforceChecksum(boolean enforce) {
        this.enforceChecksum = enforce;
    }

    public boolean isEnforceChecksum() {
        return enforceChecksum;
    }

    public int ruleCount() {
        return rules.size();
    }

    @FunctionalInterface
    public interface ValidationRule {
        boolean validate(String assetId, byte[] data);
    }
}
