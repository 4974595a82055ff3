/*
 * Point-in-time copy of the screenshot counters, built by ScreenshotDiagnostics.generateReport.
 */
package com.mivetix.core.screenshotstudio;

public record ScreenshotReport(long totalCaptures, long totalExports, long successfulExports,
                                long failedExports, long totalAnnotations, long errorCount) {}
