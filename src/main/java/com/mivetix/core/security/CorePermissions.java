/*
 * Defines the core permission catalogue as constants built through one factory, each pairing a
 * namespaced id with a description and a default level. Every id is PREFIX, a dot and the given
 * suffix, so "settings.access" becomes "hero.settings.access". The instances are private records,
 * so callers see them only through the Permission interface, and their ids are what
 * CoreSecurityProvider registers and looks up.
 */
package com.mivetix.core.security;

import com.mivetix.api.permission.Permission;

public final class CorePermissions {

    /**
     * Changing this value changes every core permission id, so any grant or lookup keyed by the
     * old ids would stop matching.
     */
    public static final String PREFIX = "hero";

    private CorePermissions() {}

    /**
     * Public, so other code can mint ids in the same namespace; the suffix is not checked, so a
     * repeated suffix yields an id equal to an existing constant, and a null suffix yields
     * "hero.null".
     */
    public static Permission of(String id, String description, Permission.PermissionLevel defaultLevel) {
        return new CorePermission(PREFIX + "." + id, description, defaultLevel);
    }

    /**
     * Static initializers run in declaration order and PREFIX is a compile-time constant, so it is
     * already set when these calls run.
     */
    public static final Permission ACCESS_SETTINGS = of("settings.access", "Access client settings", Permission.PermissionLevel.USER);
    public static final Permission MANAGE_MODULES = of("modules.manage", "Enable and disable modules", Permission.PermissionLevel.USER);
    public static final Permission MANAGE_PLUGINS = of("plugins.manage", "Install and manage plugins", Permission.PermissionLevel.ADMIN);
    public static final Permission CONFIGURE_PERFORMANCE = of("performance.configure", "Change performance settings", Permission.PermissionLevel.USER);
    public static final Permission USE_AI = of("ai.use", "Use AI assistant features", Permission.PermissionLevel.USER);
    public static final Permission MANAGE_CLOUD = of("cloud.manage", "Manage cloud sync settings", Permission.PermissionLevel.USER);
    public static final Permission ACCESS_MARKETPLACE = of("marketplace.access", "Browse and install from marketplace", Permission.PermissionLevel.USER);
    public static final Permission PUBLISH_MARKETPLACE = of("marketplace.publish", "Publish content to marketplace", Permission.PermissionLevel.ADMIN);
    public static final Permission MANAGE_FRIENDS = of("social.friends", "Manage friends list", Permission.PermissionLevel.USER);
    public static final Permission USE_VOICE = of("voice.use", "Use voice chat", Permission.PermissionLevel.USER);
    public static final Permission ACCESS_DEBUG = of("debug.access", "Access debug information", Permission.PermissionLevel.ADMIN);
    public static final Permission MODIFY_CLIENT = of("client.modify", "Modify client behavior", Permission.PermissionLevel.SYSTEM);
    public static final Permission SANDBOX_PLUGIN = of("plugin.sandbox", "Allowed within sandbox plugins", Permission.PermissionLevel.USER);
    public static final Permission FULL_CONTROL = of("admin.full", "Full administrative access", Permission.PermissionLevel.SYSTEM);

    /**
     * Record equality compares id, description and level, so two permissions with the same id but
     * different descriptions are not equal.
     */
    private record CorePermission(String id, String description, Permission.PermissionLevel defaultLevel)
        implements Permission {}
}
