/*
 * Flat summary of device, performance and battery fields.
 */
package com.mivetix.core.steamdeck;

public record SDReport(String deviceModel, String osVersion, double avgFps, double avgCpuTemp,
                       int batteryLevel, boolean batteryCharging) {}
