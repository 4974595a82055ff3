/*
 * Record of one crash: id, summary, timestamp and version string.
 */
package com.mivetix.core.ios;

public record CrashTrace(String id, String summary, long timestamp, String version) {}
