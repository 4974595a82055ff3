/*
 * Immutable session record holding session id, a device id, name, connected device ids, creation
 * time and active flag.
 */
package com.mivetix.core.lan;

import java.time.Instant;
import java.util.List;

public record LANSession(
        String sessionId,
        String deviceId,
        String sessionName,
        List<String> connectedDevices,
        Instant createdAt,
        boolean active
) {}
