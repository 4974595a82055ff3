/*
 * Registers SDK modules by name with a version and description, and keeps a separate overall SDK
 * version string that starts at "1.0.0" and is not tied to any module's version.
 */
package com.mivetix.core.developer;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 开发者工具包管理器，管理SDK和扩展API
 */
public class SdkManager {
    private static final Logger log = LoggerFactory.getLogger(SdkManager.class);

    public record SdkModule(String name, String version, String description) {}

    private final Map<String, SdkModule> modules;
    private volatile String sdkVersion;

    public SdkManager() {
        this.modules = new ConcurrentHashMap<>();
        this.sdkVersion = "1.0.0";
    }

    public SdkModule registerModule(String name, String version, String description) {
        SdkModule module = new SdkModule(name, version, description);
        // Putting under an existing name replaces that module silently.
        modules.put(name, module);
        log.info("Registered SDK module: {} v{}", name, version);
        return module;
    }

    public Optional<SdkModule> getModule(String name) {
        // Empty when the name is unknown.
        return Optional.ofNullable(modules.get(name));
    }

    public Map<String, SdkModule> getAllModules() {
        return Map.copyOf(modules);
    }

    public boolean unregisterModule(String name) {
        // Returns true only if a module was actually removed; unknown names return false without
        // logging.
        SdkModule removed = modules.remove(name);
        if (removed != null) {
            log.info("Unregistered SDK module: {}", name);
            return true;
        }
        return false;
    }

    public String sdkVersion() { return sdkVersion; }
    public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
    public int moduleCount() { return modules.size(); }
}
