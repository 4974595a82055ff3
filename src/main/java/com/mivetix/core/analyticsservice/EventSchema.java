/*
 * Describes one schema version by its required field names, declared field types and a
 * description; only version is mandatory, and the other parts default to empty.
 */
package com.mivetix.core.analyticsservice;

import java.util.List;
import java.util.Map;

public record EventSchema(
    String version, List<String> requiredFields,
    Map<String, String> fieldTypes, String description
) {
    public EventSchema {
        if (version == null) throw new IllegalArgumentException("version must not be null");
        if (requiredFields == null) requiredFields = List.of();
        if (fieldTypes == null) fieldTypes = Map.of();
        if (description == null) description = "";
    }
}
