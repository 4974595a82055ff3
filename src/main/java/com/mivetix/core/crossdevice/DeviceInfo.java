/*
 * One registered device; syncToAllDevices only reaches devices whose active flag is set.
 */
package com.mivetix.core.crossdevice;

public record DeviceInfo(
        String deviceId,
        String deviceName,
        String platform,
        long lastSeen,
        boolean active
) {}
