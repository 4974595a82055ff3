/*
 * Holds a grant decision per permission name and answers checks from that map, where an unknown
 * name counts as denied. checkPermission and requestPermission report each outcome to the
 * diagnostics once one is set. grantPermission and revokePermission change the map without
 * reporting. hasRequiredPermissions requires both listed permissions to be granted.
 */
package com.mivetix.core.android;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionManager {

    private static final Logger log = LoggerFactory.getLogger(PermissionManager.class);
    private final ConcurrentHashMap<String, Boolean> permissions = new ConcurrentHashMap<>();
    /**
     * Fixed list that hasRequiredPermissions checks against the map.
     */
    private static final List<String> requiredPermissions = List.of(
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"
    );
    private volatile AndroidDiagnostics diagnostics;

    public void setDiagnostics(AndroidDiagnostics diagnostics) { this.diagnostics = diagnostics; }

    public boolean checkPermission(String permission) {
        if (permission == null) return false;
        // A name that was never requested or granted, or that was revoked, reads as false.
        boolean granted = permissions.getOrDefault(permission, false);
        if (diagnostics != null) diagnostics.recordPermissionCheck(granted);
        return granted;
    }

    public boolean requestPermission(String permission) {
        if (permission == null) return false;
        // Simulated user decision: granted about 90% of the time
        boolean granted = Math.random() > 0.1;
        // Overwrites any earlier decision, so a repeated request can turn an existing grant into a
        // denial.
        permissions.put(permission, granted);
        if (diagnostics != null) diagnostics.recordPermissionCheck(granted);
        log.debug("Permission {}: {}", permission, granted ? "granted" : "denied");
        return granted;
    }

    public void grantPermission(String permission) {
        if (permission != null) {
            // Unlike checkPermission and requestPermission, this does not count toward
            // diagnostics.
            permissions.put(permission, true);
        }
    }

    public void revokePermission(String permission) {
        if (permission != null) {
            // Removing the entry, rather than storing false, makes the name read as never decided.
            permissions.remove(permission);
        }
    }

    /**
     * Order follows map iteration and is not fixed; the returned list is unmodifiable.
     */
    public List<String> getGrantedPermissions() {
        return permissions.entrySet().stream()
                .filter(e -> Boolean.TRUE.equals(e.getValue()))
                .map(Map.Entry::getKey)
                .toList();
    }

    public boolean hasRequiredPermissions() {
        // Both listed permissions must be granted; one missing or denied entry gives false.
        return requiredPermissions.stream().allMatch(p -> permissions.getOrDefault(p, false));
    }
}
