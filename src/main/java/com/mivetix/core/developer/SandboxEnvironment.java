/*
 * Runs a caller's action only while the sandbox is switched on and reports the outcome as a result
 * record instead of throwing. It also keeps a set of named permissions, stored as keys mapped to
 * "granted", which executeInSandbox does not consult.
 */
package com.mivetix.core.developer;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 沙箱环境，用于安全测试
 */
public class SandboxEnvironment {
    private static final Logger log = LoggerFactory.getLogger(SandboxEnvironment.class);

    private final Map<String, String> permissions;
    private volatile boolean active;

    public record SandboxResult(boolean success, String message, Throwable error) {}

    public SandboxEnvironment() {
        this.permissions = new ConcurrentHashMap<>();
        this.active = false;
    }

    public void activate() {
        this.active = true;
        log.info("Sandbox environment activated");
    }

    public void deactivate() {
        this.active = false;
        log.info("Sandbox environment deactivated");
    }

    public boolean isActive() { return active; }

    /**
     * 授予沙箱权限
     */
    public void grantPermission(String permission) {
        permissions.put(permission, "granted");
        log.info("Granted sandbox permission: {}", permission);
    }

    public void revokePermission(String permission) {
        permissions.remove(permission);
        log.info("Revoked sandbox permission: {}", permission);
    }

    public boolean hasPermission(String permission) {
        // A permission counts only if it is present and its value is "granted"; revoking removes
        // the key entirely.
        return permissions.containsKey(permission) && "granted".equals(permissions.get(permission));
    }

    public Map<String, String> getPermissions() {
        return Map.copyOf(permissions);
    }

    /**
     * 在沙箱中执行操作
     */
    public SandboxResult executeInSandbox(String action, Runnable runnable) {
        // When inactive, the runnable is not run at all.
        if (!active) {
            return new SandboxResult(false, "Sandbox not active", null);
        }
        try {
            runnable.run();
            log.debug("Sandbox executed action: {}", action);
            return new SandboxResult(true, "Action completed", null);
        } catch (Exception e) {
            log.error(e, "Sandbox action failed: {}", action);
            return new SandboxResult(false, e.getMessage(), e);
        }
    }
}
