/*
 * Records known versions per feature, each marked compatible or not, plus a global list of text
 * rules. isCompatible answers from the registered versions alone; checkCompatibility starts from
 * that answer and lets the first matching rule narrow it. Rules are matched by plain substring
 * search over their expression text, with no parsing. Both stores are concurrent collections.
 */
package com.mivetix.core.featureregistry;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class VersionCompatibilityEngine {
    private final ConcurrentHashMap<String, List<FeatureVersion>> versions = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<CompatibilityRule> rules = new CopyOnWriteArrayList<>();

    public void registerVersion(String featureId, String version, boolean compatible,
                                String compatibilityRange) {
        // Registering the same version twice keeps both entries; isCompatible passes if any of
        // them is compatible.
        String versionId = featureId + "-" + version;
        FeatureVersion fv = new FeatureVersion(versionId, version, compatible, compatibilityRange);
        versions.computeIfAbsent(featureId, k -> new CopyOnWriteArrayList<>()).add(fv);
    }

    /**
     * A feature with no registered versions counts as compatible; otherwise the exact version
     * string must have a compatible entry.
     */
    public boolean isCompatible(String featureId, String version) {
        List<FeatureVersion> featureVersions = versions.get(featureId);
        if (featureVersions == null) {
            return true;
        }
        return featureVersions.stream()
                .anyMatch(v -> v.version().equals(version) && v.compatible());
    }

    /**
     * Compatible versions in registration order, or an empty list for an unknown feature.
     */
    public List<String> getCompatibleVersions(String featureId) {
        List<FeatureVersion> featureVersions = versions.get(featureId);
        if (featureVersions == null) {
            return List.of();
        }
        return featureVersions.stream()
                .filter(FeatureVersion::compatible)
                .map(FeatureVersion::version)
                .collect(Collectors.toList());
    }

    public void addCompatibilityRule(String ruleId, String description, String expression) {
        rules.add(new CompatibilityRule(ruleId, description, expression));
    }

    /**
     * Only the first rule whose text contains both featureId and targetVersion is applied. It can
     * only turn true into false: the text must contain "compatible" but not "incompatible", since
     * "incompatible" itself contains "compatible". For example, "feature-1 2.0 compatible" keeps
     * true and "feature-1 2.0 incompatible" gives false. Substring matching also lets feature-1
     * match text naming feature-12.
     */
    public CompatibilityVerdict checkCompatibility(String featureId, String version,
                                                    String targetVersion) {
        boolean compatible = isCompatible(featureId, version);

        for (CompatibilityRule rule : rules) {
            if (rule.expression().contains(featureId) && rule.expression().contains(targetVersion)) {
                compatible = compatible && rule.expression().contains("compatible") && !rule.expression().contains("incompatible");
                break;
            }
        }

        return new CompatibilityVerdict(compatible, version, targetVersion,
                compatible ? "Versions are compatible" : "Version incompatibility detected");
    }

    private record CompatibilityRule(String ruleId, String description, String expression) {}
}
