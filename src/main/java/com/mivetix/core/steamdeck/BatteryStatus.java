/*
 * Battery snapshot: charge level, whether it is charging, and an estimated duration in minutes.
 */
package com.mivetix.core.steamdeck;

public record BatteryStatus(int level, boolean charging, long estimatedMinutes) {}
