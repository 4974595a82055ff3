/*
 * Immutable state of one user's workspace. The compact constructor copies the four maps with
 * Map.copyOf, so later changes to the caller's maps don't show through, and null maps, keys or
 * values throw.
 */
package com.mivetix.core.cloudcontinuity;

import java.util.Map;

public record WorkspaceState(String userId, Map<String, String> openProjects, Map<String, String> pendingOps,
                             String notificationCursor, Map<String, String> featureFlags,
                             Map<String, String> entitlements) {

    public WorkspaceState {
        openProjects = Map.copyOf(openProjects);
        pendingOps = Map.copyOf(pendingOps);
        featureFlags = Map.copyOf(featureFlags);
        entitlements = Map.copyOf(entitlements);
    }
}
