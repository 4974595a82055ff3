/*
 * Immutable snapshot of a user's state bytes from one device, with its creation time and version
 * number.
 */
package com.mivetix.core.cloudcontinuity;

public record ContinuitySnapshot(String id, String userId, byte[] state, String deviceId, long createdAt, int version) {}
