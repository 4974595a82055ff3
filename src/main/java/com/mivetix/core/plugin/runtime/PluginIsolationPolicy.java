/*
 * Holds thread-safe sets of names that decide whether a class name is blocked and whether it
 * belongs to an exposed API package. By default two API package prefixes are allowed and
 * java.lang.System is blocked. Callers can add entries at runtime.
 */
package com.mivetix.core.plugin.runtime;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Isolation policy for plugin runtime.
 */
public class PluginIsolationPolicy {

    private final Set<String> blockedClasses = ConcurrentHashMap.newKeySet();
    private final Set<String> blockedPackages = ConcurrentHashMap.newKeySet();
    private final Set<String> allowedApiPackages = ConcurrentHashMap.newKeySet();

    public PluginIsolationPolicy() {
        allowedApiPackages.add("com.mivetix.api");
        allowedApiPackages.add("com.mivetix.common");
        blockedClasses.add("java.lang.System");
    }

    public void blockClass(String className) { blockedClasses.add(className); }
    public void blockPackage(String packageName) { blockedPackages.add(packageName); }
    public void allowApiPackage(String packageName) { allowedApiPackages.add(packageName); }

    /**
     * Exact class entries are checked first, then package entries as plain string prefixes, so a
     * blocked package also covers its subpackages. Anything that matches neither is allowed.
     */
    public boolean isClassAllowed(String className) {
        if (blockedClasses.contains(className)) return false;
        for (String pkg : blockedPackages) {
            if (className.startsWith(pkg)) return false;
        }
        return true;
    }

    /**
     * Uses the same prefix test but denies by default: a name passes only if it starts with an
     * allowed entry.
     */
    public boolean isApiAccessible(String className) {
        for (String pkg : allowedApiPackages) {
            if (className.startsWith(pkg)) return true;
        }
        return false;
    }
}
