/*
 * The aggregation policies a metric descriptor can declare.
 */
package com.mivetix.core.monitoring;

public enum AggregationType { AVERAGE, MIN, MAX, PERCENTILE, SUM, COUNT, ROLLING_AVERAGE }
