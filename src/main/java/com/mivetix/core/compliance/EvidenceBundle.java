/*
 * Immutable evidence item: typed key-value data collected for one entity.
 */
package com.mivetix.core.compliance;

import java.util.Map;

public record EvidenceBundle(
    String id,
    String entityId,
    String type,
    Map<String, String> data,
    long collectedAt
) {}
