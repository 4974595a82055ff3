package com.mivetix.core.cloudcontinuity;

import java.util.Arrays;
import java.util.Objects;

/** A user's serialized workspace state, captured on one device at one time. */
public record ContinuitySnapshot(String id, String userId, byte[] state, String deviceId, long createdAt, int version) {
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContinuitySnapshot s)) return false;
        return createdAt == s.createdAt && version == s.version && Objects.equals(id, s.id)
                && Objects.equals(userId, s.userId) && Arrays.equals(state, s.state) && Objects.equals(deviceId, s.deviceId);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hash(id, userId, deviceId, createdAt, version) + Arrays.hashCode(state);
    }
}
