package com.mivetix.core.cloudcontinuity;

/** A user's serialized workspace state, captured on one device at one time. */
public record ContinuitySnapshot(String id, String userId, byte[] state, String deviceId, long createdAt, int version) {}
