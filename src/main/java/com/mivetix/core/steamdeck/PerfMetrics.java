/*
 * Performance snapshot: average FPS, average CPU temperature and used RAM in megabytes.
 */
package com.mivetix.core.steamdeck;

public record PerfMetrics(double avgFps, double avgCpuTemp, long usedRamMB) {}
