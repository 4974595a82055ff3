package com.mivetix.core.expansion;

/**
 * One namespace reservation with its owner and reservation time.
 */
public record ReservedNamespace(
    String namespace,
    String owner,
    String description,
    long reservedAt
) {}
