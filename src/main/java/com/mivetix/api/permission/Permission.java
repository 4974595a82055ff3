package com.mivetix.api.permission;

/** A named permission with the level it needs by default. */
public interface Permission {
    String id();

    String description();

    PermissionLevel defaultLevel();

    /** Levels in rising order; the order is compared by ordinal. */
    enum PermissionLevel { NONE, USER, ADMIN, SYSTEM }
}
