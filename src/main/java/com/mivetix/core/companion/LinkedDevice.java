/*
 * Immutable record of a device linked to a user, with link time and active flag.
 */
package com.mivetix.core.companion;

public record LinkedDevice(
    String deviceId,
    String deviceToken,
    String platform,
    long linkedAt,
    boolean active
) {}
