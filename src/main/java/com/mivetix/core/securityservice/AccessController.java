/*
 * Keeps an in-memory map from user id to a list of role names, which grantRole and revokeRole
 * change and checkPermission reads to decide access. A permission check passes only when the user
 * holds the role "admin" or "operator"; the action and resource arguments only appear in the log
 * line. The resource-to-permission map is only read here, through getResourcePermissions.
 */
package com.mivetix.core.securityservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RBAC-based access controller with role management and permission enforcement.
 */
public class AccessController {
    private static final Logger log = LoggerFactory.getLogger(AccessController.class);

    private final ConcurrentHashMap<String, CopyOnWriteArrayList<String>> userRoles = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<String>> resourcePermissions = new ConcurrentHashMap<>();

    public boolean checkPermission(String userId, String action, String resource) {
        List<String> roles = userRoles.get(userId);
        // Users never granted a role, or whose roles were all revoked, are denied.
        if (roles == null || roles.isEmpty()) return false;
        boolean allowed = roles.contains("admin") || roles.contains("operator");
        log.info("Permission check for {} on {}: {}", userId, resource, allowed);
        return allowed;
    }

    public boolean grantRole(String userId, String role) {
        // The list is created on first grant. Adding the same role twice stores it twice, because
        // the list does not check for duplicates.
        userRoles.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(role);
        log.info("Granted role {} to {}", role, userId);
        // This always reports success, whether or not the role was already held.
        return true;
    }

    public boolean revokeRole(String userId, String role) {
        CopyOnWriteArrayList<String> roles = userRoles.get(userId);
        if (roles == null) return false;
        // This removes only the first occurrence, so a role granted twice stays held after one
        // revoke.
        boolean removed = roles.remove(role);
        log.info("Revoked role {} from {}: {}", role, userId, removed);
        return removed;
    }

    public List<String> getUserRoles(String userId) {
        // For a known user this returns the stored list itself, so changes to it change that
        // user's roles. An unknown user gets a new empty list that is not stored.
        return userRoles.getOrDefault(userId, new CopyOnWriteArrayList<>());
    }

    public List<String> getResourcePermissions(String resource) {
        return resourcePermissions.getOrDefault(resource, new CopyOnWriteArrayList<>());
    }
}
