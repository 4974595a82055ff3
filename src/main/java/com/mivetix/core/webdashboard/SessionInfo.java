/*
 * Immutable session record; only active ones can be revoked by SecurityManager.
 */
package com.mivetix.core.webdashboard;

public record SessionInfo(String sessionId, String deviceName, String ipAddress, long createdAt, boolean active) {}
