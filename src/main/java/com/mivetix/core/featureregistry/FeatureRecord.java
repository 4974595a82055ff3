/*
 * Snapshot of one feature; changes are made by storing a replacement record.
 */
package com.mivetix.core.featureregistry;

import java.util.List;
import java.util.Map;

public record FeatureRecord(String featureId, String name, String category,
        String status, String owner, long createdAt,
        List<String> dependencyIds, Map<String, Boolean> flags) {}
