/*
 * Immutable snapshot of the five diagnostic counters taken when the report is made.
 */
package com.mivetix.core.mod;

public record ModReport(long totalRegistrations, long totalEnables, long totalDisables, long totalUpdates, long errorCount) {}
