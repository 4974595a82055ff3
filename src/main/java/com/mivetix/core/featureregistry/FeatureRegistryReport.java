/*
 * Point-in-time counter totals, also given as a name-to-value map.
 */
package com.mivetix.core.featureregistry;

import java.util.Map;

public record FeatureRegistryReport(long generatedAt, long totalFeatures,
        long totalDependencies, long errorCount, Map<String, Long> metrics) {}
