package com.mivetix.core.windows;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RegistryReader - Stub implementation for Windows registry access.
 * Reads registry values from an in-memory map.
 */
public class RegistryReader {

    private static final Logger log = LoggerFactory.getLogger(RegistryReader.class);
    private final Map<String, Map<String, String>> registry = new ConcurrentHashMap<>();

    /**
     * Reads a single registry value.
     *
     * @param path the registry path (e.g. "HKEY_LOCAL_MACHINE\\SOFTWARE\\Java")
     * @param name the value name at the given path
     * @return the registry value, or null if not found
     */
    public String readKey(String path, String name) {
        if (path == null || name == null) {
            log.warn("readKey called with null arguments");
            return null;
        }
        Map<String, String> keyValues = registry.get(path);
        if (keyValues == null) {
            log.warn("Registry path not found: {}", path);
            return null;
        }
        return keyValues.get(name);
    }

    /**
     * Checks whether a registry key exists.
     *
     * @param path the registry path to check
     * @return true if the path exists in the registry
     */
    public boolean keyExists(String path) {
        if (path == null) {
            return false;
        }
        return registry.containsKey(path);
    }

    /**
     * Enumerates the subkeys under a given registry path.
     *
     * @param path the registry path to enumerate subkeys for
     * @return list of subkey names, or empty list if path not found
     */
    public List<String> enumerateSubKeys(String path) {
        if (path == null) {
            log.warn("enumerateSubKeys called with null path");
            return new ArrayList<>();
        }
        List<String> subKeys = new ArrayList<>();
        for (String key : registry.keySet()) {
            if (key.startsWith(path + "\\") || key.startsWith(path + "/")) {
                // Extract the immediate subkey name
                String sub = key.substring(path.length() + 1);
                int idx = sub.indexOf('\\');
                if (idx > 0) {
                    sub = sub.substring(0, idx);
                }
                if (!subKeys.contains(sub)) {
                    subKeys.add(sub);
                }
            }
        }
        log.info("Enumerated {} subkeys under {}", subKeys.size(), path);
        return subKeys;
    }

    /**
     * Enumerates all values under a given registry path.
     *
     * @param path the registry path to enumerate values for
     * @return a map of value names to their string data, empty if path not found
     */
    public Map<String, String> enumerateValues(String path) {
        if (path == null) {
            log.warn("enumerateValues called with null path");
            return new HashMap<>();
        }
        Map<String, String> values = registry.get(path);
        return values != null ? new HashMap<>(values) : new HashMap<>();
    }

    /**
     * Sets a registry value.
     *
     * @param path  the registry path
     * @param name  the value name
     * @param value the value data
     */
    public void setValue(String path, String name, String value) {
        registry.computeIfAbsent(path, k -> new ConcurrentHashMap<>()).put(name, value);
    }
}
