/*
 * Immutable scan outcome: component name, intact flag, total and damaged file counts.
 */
package com.mivetix.core.repair;

public record ComponentStatus(String component, boolean intact, int totalFiles, int damagedFiles) {}
