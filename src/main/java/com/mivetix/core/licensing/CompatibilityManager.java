/*
 * Answers whether a feature works with a version. An override registered for the exact
 * "feature:version" pair decides the answer, and any other non-null pair is reported compatible.
 */
package com.mivetix.core.licensing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CompatibilityManager {

    private static final Logger log = LoggerFactory.getLogger(CompatibilityManager.class);
    private final ConcurrentMap<String, Boolean> overrides = new ConcurrentHashMap<>();

    /**
     * A null feature or version yields an incompatible status rather than an exception.
     */
    public CompatibilityStatus checkCompatibility(String feature, String version) {
        if (feature == null || version == null) {
            return new CompatibilityStatus(false, "Invalid parameters");
        }
        String key = feature + ":" + version;
        if (overrides.containsKey(key)) {
            boolean compatible = overrides.get(key);
            return new CompatibilityStatus(compatible,
                    compatible ? "Override compatible" : "Override incompatible");
        }
        return new CompatibilityStatus(true, "Compatible with version " + version);
    }

    /**
     * A later call for the same pair replaces the earlier override.
     */
    public void registerOverride(String feature, String version, boolean compatible) {
        if (feature == null || version == null) return;
        overrides.put(feature + ":" + version, compatible);
        log.info("Override registered: {} {} -> {}", feature, version, compatible);
    }

    /**
     * Returns an immutable snapshot, so callers can't change the overrides through it.
     */
    public Map<String, Boolean> getOverrides() {
        return Map.copyOf(overrides);
    }
}
