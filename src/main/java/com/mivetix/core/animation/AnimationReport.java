/*
 * Immutable snapshot of the four counters taken by AnimationDiagnostics.generateReport.
 */
package com.mivetix.core.animation;

public record AnimationReport(long totalAnimations, long totalPlaybacks, long totalKeyframes, long errorCount) {}
