/*
 * Immutable four-count summary built by UserDiagnostics.generateReport.
 */
package com.mivetix.core.userservice;

public record UserServiceReport(long totalProfiles, long totalPreferences, long totalDevices, long totalErrors) {}
