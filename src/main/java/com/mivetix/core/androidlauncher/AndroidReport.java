package com.mivetix.core.androidlauncher;

/**
 * Diagnostic report for the Android launcher.
 *
 * @param totalLaunches      total launch attempts
 * @param successfulLaunches successful launches
 * @param failedLaunches     failed launches
 * @param totalDownloads     total download tasks
 * @param errorCount         total errors recorded
 */
public record AndroidReport(long totalLaunches, long successfulLaunches, long failedLaunches, long totalDownloads, long errorCount) {
}
