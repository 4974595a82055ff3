/*
 * Describes one schema field; validation and compatibility checks read its name and required flag.
 */
package com.mivetix.core.serialization;

public record FieldDefinition(
    String name,
    String type,
    boolean required,
    String defaultValue,
    boolean nullable
) {}
