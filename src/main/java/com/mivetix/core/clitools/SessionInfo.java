/*
 * Session id, creation and expiry times, and device name.
 */
package com.mivetix.core.clitools;

public record SessionInfo(String sessionId, long createdAt, long expiresAt, String deviceName) {}
