/*
 * Fixed set of categories by which events are grouped and enabled.
 */
package com.mivetix.core.telemetry;

/**
 * Metric categories.
 */
public enum MetricCategory {
    PERFORMANCE,
    STABILITY,
    USABILITY,
    FEATURE_USAGE
}
