/*
 * Declares registering and removing Permission objects by id, reading a permission's level, and
 * checking it alone or against a given PermissionLevel.
 */
package com.mivetix.api.permission;

/** Answers whether a permission is granted. */
public interface PermissionSystem {
    void register(Permission permission);

    void unregister(String permissionId);

    Permission.PermissionLevel getLevel(String permissionId);

    boolean check(String permissionId);

    boolean check(String permissionId, Permission.PermissionLevel level);
}
