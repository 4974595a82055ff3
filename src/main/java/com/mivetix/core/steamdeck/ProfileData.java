/*
 * One timed section: category, duration in milliseconds, derived FPS and memory in megabytes.
 */
package com.mivetix.core.steamdeck;

public record ProfileData(String category, long durationMs, double fps, long memoryMB) {}
