/*
 * Tracks which plugin ids are sandboxed behind a global switch, and decides whether an action is
 * permitted using its own PluginIsolationPolicy. A plugin counts as sandboxed only while the
 * global flag is on and its id is in the set. Turning the flag off therefore lifts restrictions
 * for all plugins without losing the set.
 */
package com.mivetix.core.plugin.runtime;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.net.SocketPermission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sandbox controller for plugin execution isolation.
 */
public class SandboxController {

    private static final Logger log = LoggerFactory.getLogger(SandboxController.class);
    private final Set<String> sandboxedPlugins = ConcurrentHashMap.newKeySet();
    private final PluginIsolationPolicy isolationPolicy = new PluginIsolationPolicy();
    /**
     * Volatile so that a toggle made on one thread is seen by checks on other threads.
     */
    private volatile boolean sandboxEnabled = true;

    public void enableSandbox(String pluginId) {
        sandboxedPlugins.add(pluginId);
        log.info("Sandbox enabled for plugin: {}", pluginId);
    }

    public void disableSandbox(String pluginId) { sandboxedPlugins.remove(pluginId); }

    public boolean isSandboxed(String pluginId) {
        return sandboxEnabled && sandboxedPlugins.contains(pluginId);
    }

    public void setSandboxEnabled(boolean enabled) { this.sandboxEnabled = enabled; }

    public PluginIsolationPolicy isolationPolicy() { return isolationPolicy; }

    // Every plugin gets the same permissions: connecting to localhost only.
    public PermissionCollection createPermissions(String pluginId) {
        Permissions perms = new Permissions();
        perms.add(new SocketPermission("localhost", "connect"));
        return perms;
    }

    public boolean validateAction(String pluginId, String action) {
        // A plugin that is not sandboxed is permitted every action.
        if (!isSandboxed(pluginId)) return true;
        // The action string is tested as a class name, so "java.lang.System" is rejected under the
        // default policy.
        return isolationPolicy.isClassAllowed(action);
    }
}
