/*
 * Creates a configuration on the first request for a namespace and id, and returns that same
 * object for later requests.
 */
package com.mivetix.core.sharedcore;

import com.mivetix.api.config.Config;
import com.mivetix.api.config.ConfigManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out one {@link ConfigurationFramework} per namespace and id. */
public class ConfigManagerImpl implements ConfigManager {
    private final Map<String, ConfigurationFramework> configs = new ConcurrentHashMap<>();

    @Override
    public Config create(String namespace, String id) {
        // Keys join the two parts with a colon, so ("a:b", "c") and ("a", "b:c") both become
        // "a:b:c" and share one configuration.
        return configs.computeIfAbsent(namespace + ":" + id, key -> new ConfigurationFramework());
    }
}
