/*
 * Immutable health-check summary with component tallies and check time in milliseconds.
 */
package com.mivetix.core.repair;

public record HealthReport(boolean healthy, int totalComponents, int healthyComponents, int degradedComponents, int failedComponents, long checkedAt) {}
