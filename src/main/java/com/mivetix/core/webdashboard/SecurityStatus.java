/*
 * Immutable security summary; trustedDevices holds the active session count.
 */
package com.mivetix.core.webdashboard;

public record SecurityStatus(boolean mfaEnabled, int activeSessions, int trustedDevices, String riskLevel) {}
