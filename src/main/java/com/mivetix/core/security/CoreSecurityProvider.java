/*
 * Answers permission queries from two concurrent maps: registered permissions keyed by id, and
 * per-subject grant levels keyed by subject and then by id. A permission must be registered before
 * check or getLevel return anything other than false or NONE. check compares only the registered
 * default level with the required level, while effectiveLevel lets a subject's grant override that
 * default.
 */
package com.mivetix.core.security;

import com.mivetix.api.permission.Permission;
import com.mivetix.api.permission.PermissionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoreSecurityProvider implements PermissionSystem {

    private final Map<String, Permission> registered = new ConcurrentHashMap<>();
    /**
     * Inner maps are created on demand by grant and are never removed, even when revoke empties
     * them.
     */
    private final Map<String, Map<String, Permission.PermissionLevel>> grants = new ConcurrentHashMap<>();

    public void register(Permission permission) {
        // A second registration with the same id replaces the first.
        registered.put(permission.id(), permission);
    }

    public void unregister(String id) {
        // Grants for this id stay in place, so effectiveLevel still returns them after the
        // permission is unregistered.
        registered.remove(id);
    }

    @Override
    public Permission.PermissionLevel getLevel(String permissionId) {
        Permission p = registered.get(permissionId);
        return p != null ? p.defaultLevel() : Permission.PermissionLevel.NONE;
    }

    @Override
    public boolean check(String permissionId) {
        return check(permissionId, Permission.PermissionLevel.USER);
    }

    public boolean check(String permissionId, Permission.PermissionLevel required) {
        Permission p = registered.get(permissionId);
        if (p == null) return false;
        // Levels compare by enum declaration order, so a default declared at or after the required
        // level passes; per-subject grants are not consulted here.
        return p.defaultLevel().ordinal() >= required.ordinal();
    }

    public void grant(String subject, String permissionId, Permission.PermissionLevel level) {
        // computeIfAbsent creates the subject's map atomically, so concurrent first grants for one
        // subject do not overwrite each other's map.
        grants.computeIfAbsent(subject, k -> new ConcurrentHashMap<>()).put(permissionId, level);
    }

    public void revoke(String subject, String permissionId) {
        Map<String, Permission.PermissionLevel> subjectGrants = grants.get(subject);
        if (subjectGrants != null) {
            subjectGrants.remove(permissionId);
        }
    }

    /**
     * Resolution order is the subject's explicit grant, then the registered default, then NONE.
     */
    public Permission.PermissionLevel effectiveLevel(String subject, String permissionId) {
        Map<String, Permission.PermissionLevel> subjectGrants = grants.get(subject);
        if (subjectGrants != null) {
            Permission.PermissionLevel granted = subjectGrants.get(permissionId);
            if (granted != null) return granted;
        }
        Permission p = registered.get(permissionId);
        return p != null ? p.defaultLevel() : Permission.PermissionLevel.NONE;
    }
}
