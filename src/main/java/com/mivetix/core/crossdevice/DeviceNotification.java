/*
 * One notification sent to a device, with its source device, time and read flag.
 */
package com.mivetix.core.crossdevice;

public record DeviceNotification(
        String id,
        String message,
        String sourceDevice,
        long timestamp,
        boolean read
) {}
