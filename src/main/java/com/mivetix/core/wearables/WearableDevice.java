/*
 * A registered wearable, stored elsewhere under its device token.
 */
package com.mivetix.core.wearables;

public record WearableDevice(String deviceId, String deviceToken, String userId, String platform, long registeredAt, boolean active) {}
