/*
 * Checks an asset id, game version and loader name against fixed lists of supported values plus a
 * per-asset list of stored issues. The returned verdict collects every problem found rather than
 * stopping at the first. A verdict is compatible only when no issue was recorded.
 */
package com.mivetix.core.assetpipeline;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Analyzes compatibility of assets with Minecraft versions and loaders.
 */
public class CompatibilityAnalyzer {

    private static final Logger log = LoggerFactory.getLogger(CompatibilityAnalyzer.class);
    /**
     * Versions are matched as exact strings, so "1.20.3" or "1.21.0" is unsupported.
     */
    private static final List<String> SUPPORTED_VERSIONS = List.of(
            "1.20", "1.20.1", "1.20.2", "1.20.4", "1.21", "1.21.1"
    );
    /**
     * Loader names are case-sensitive, so "Fabric" is reported as unsupported.
     */
    private static final List<String> SUPPORTED_LOADERS = List.of(
            "fabric", "forge", "neoforge", "quilt"
    );
    /**
     * Issue strings stored under an asset id are appended to every verdict for that asset.
     */
    private final ConcurrentHashMap<String, List<String>> knownIncompatibilities = new ConcurrentHashMap<>();

    public CompatibilityVerdict analyze(String assetId, String mcVersion, String loader) {
        if (assetId == null || mcVersion == null || loader == null) {
            List<String> issues = new ArrayList<>();
            if (assetId == null) issues.add("assetId is null");
            if (mcVersion == null) issues.add("mcVersion is null");
            if (loader == null) issues.add("loader is null");
            // Each null input gets its own issue. This list is returned as a modifiable ArrayList,
            // unlike the copied list on the normal path.
            return new CompatibilityVerdict(false, mcVersion, loader, issues);
        }

        List<String> issues = new ArrayList<>();

        // Check MC version support
        if (!SUPPORTED_VERSIONS.contains(mcVersion)) {
            issues.add("unsupported MC version: " + mcVersion);
        }

        // Check loader support
        if (!SUPPORTED_LOADERS.contains(loader)) {
            issues.add("unsupported loader: " + loader);
        }

        // Check known incompatibilities
        List<String> incompats = knownIncompatibilities.getOrDefault(assetId, List.of());
        // For example, analyze("a", "1.19", "fabric") with no stored issues yields one issue,
        // "unsupported MC version: 1.19", and compatible false.
        issues.addAll(incompats);

        boolean compatible = issues.isEmpty();
        log.info("Compatibility analysis for {} on {} [{}]: {}", assetId, mcVersion, loader, compatible);
        return new CompatibilityVerdict(compatible, mcVersion, loader, List.copyOf(issues));
    }

    public List<String> getCompatibleVersions(String assetId) {
        // Every non-null id gets the same full list of supported versions.
        if (assetId == null) return List.of();
        // Return all supported versions
        return List.copyOf(SUPPORTED_VERSIONS);
    }

    public List<String> getIncompatibilities(String assetId) {
        if (assetId == null) return List.of();
        return List.copyOf(knownIncompatibilities.getOrDefault(assetId, List.of()));
    }
}
