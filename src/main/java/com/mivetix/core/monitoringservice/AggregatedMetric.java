/*
 * Holds one metric value with its period label, sample count and millisecond timestamp.
 */
package com.mivetix.core.monitoringservice;

public record AggregatedMetric(String name, String period, double value, long sampleCount, long timestamp) {}
