/*
 * Immutable device record; DeviceManager replaces it rather than changing it.
 */
package com.mivetix.core.webdashboard;

public record DeviceInfo(String deviceId, String deviceName, String platform, boolean trusted, long lastSeen) {}
