/*
 * Immutable device entry holding id, name, address, status, trust flag and lastSeen. Updates
 * replace the whole record.
 */
package com.mivetix.core.lan;

import java.time.Instant;

public record LANSDevice(
        String deviceId,
        String deviceName,
        String ipAddress,
        String status,
        boolean trusted,
        Instant lastSeen
) {}
