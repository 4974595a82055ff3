/*
 * Status snapshot for one registered wearable, built by WearableManager.
 */
package com.mivetix.core.wearables;

public record DeviceStatus(String deviceToken, boolean online, long lastSeen, String firmwareVersion, int batteryLevel, boolean active) {}
