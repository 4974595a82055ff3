/*
 * Registered compliance policy whose rule text PolicyEngine parses into conditions.
 */
package com.mivetix.core.compliance;

public record Policy(
    String id,
    String name,
    String category,
    String rule,
    String severity,
    boolean enabled
) {}
