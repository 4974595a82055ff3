/*
 * Immutable crash report tied to a user id and a version.
 */
package com.mivetix.core.webdashboard;

public record CrashReportEntry(String id, String userId, String version, String summary, long timestamp) {}
