/*
 * Immutable record of one key-value transformation, keeping both original and transformed values.
 */
package com.mivetix.core.migrationtools;

public record TransformedData(
    String sourceKey,
    String targetKey,
    String originalValue,
    String transformedValue,
    boolean success
) {}
