/*
 * Immutable record of one device, with lastSeen in epoch milliseconds and an active flag.
 */
package com.mivetix.core.userservice;

public record DeviceInfo(
    String deviceId,
    String deviceName,
    String platform,
    long lastSeen,
    boolean active
) {}
