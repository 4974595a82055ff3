/*
 * Tracks, per script id, the permissions a script declares and the ones it has been granted.
 * checkPermission consults only the granted list, so declaring a permission gives no access by
 * itself.
 */
package com.mivetix.core.scripting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PermissionManager {
    private final ConcurrentMap<String, List<String>> declaredPermissions = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, List<String>> grantedPermissions = new ConcurrentHashMap<>();

    public void declarePermissions(String scriptId, List<String> permissions) {
        // Copies the list, so later changes to the caller's list do not show here. A second call
        // replaces the earlier declaration.
        declaredPermissions.put(scriptId, new ArrayList<>(permissions));
    }

    public boolean checkPermission(String scriptId, String permission) {
        List<String> granted = grantedPermissions.get(scriptId);
        return granted != null && granted.contains(permission);
    }

    public void grantPermission(String scriptId, String permission) {
        // Grants are appended, so granting twice stores a duplicate. List.remove drops only the
        // first match, so it then takes two revokes to clear.
        grantedPermissions.computeIfAbsent(scriptId, k -> new ArrayList<>()).add(permission);
    }

    public void revokePermission(String scriptId, String permission) {
        List<String> perms = grantedPermissions.get(scriptId);
        if (perms != null) {
            perms.remove(permission);
        }
    }

    public List<String> getDeclaredPermissions(String scriptId) {
        // Unknown ids give an empty list, and the returned copy can be changed without touching
        // stored state.
        return new ArrayList<>(declaredPermissions.getOrDefault(scriptId, List.of()));
    }

    public List<String> getGrantedPermissions(String scriptId) {
        return new ArrayList<>(grantedPermissions.getOrDefault(scriptId, List.of()));
    }
}
