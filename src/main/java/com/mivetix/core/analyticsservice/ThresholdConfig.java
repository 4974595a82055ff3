/*
 * Immutable pair of double bounds; nothing checks that min is below max.
 */
package com.mivetix.core.analyticsservice;

public record ThresholdConfig(double min, double max) {}
