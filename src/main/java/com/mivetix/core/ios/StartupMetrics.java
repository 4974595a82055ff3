/*
 * Startup timing in milliseconds: total, shared core, platform init and sync.
 */
package com.mivetix.core.ios;

public record StartupMetrics(long totalMs, long sharedCoreMs, long platformInitMs, long syncMs) {}
