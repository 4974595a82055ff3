/*
 * Measurement units a metric descriptor can declare.
 */
package com.mivetix.core.monitoring;

public enum MetricUnit { BYTES, MILLISECONDS, COUNT, PERCENTAGE, RATE, SECONDS, NANOSECONDS, PACKETS, OPERATIONS }
