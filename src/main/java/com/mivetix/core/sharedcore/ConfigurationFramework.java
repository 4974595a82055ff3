package com.mivetix.core.sharedcore;

import com.mivetix.api.config.Config;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Framework for managing application configuration.
 */
public class ConfigurationFramework implements Config {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationFramework.class);

    private final Map<String, String> config = new ConcurrentHashMap<>();

    /**
     * Sets a configuration value.
     * @param key the configuration key
     * @param value the configuration value
     */
    public void setConfig(String key, String value) {
        if (key == null) {
            log.warn("setConfig called with null key");
            return;
        }
        if (value == null) {
            config.remove(key);
            log.info("Removed config key: {}", key);
        } else {
            config.put(key, value);
            log.info("Set config key: {}={}", key, value);
        }
    }

    /**
     * Gets a configuration value.
     * @param key the configuration key
     * @return the configuration value, or null if not found
     */
    public String getConfig(String key) {
        if (key == null) {
            log.warn("getConfig called with null key");
            return null;
        }
        return config.get(key);
    }

    /**
     * Returns all configuration entries.
     * @return a copy of the configuration map
     */
    public Map<String, String> getAll() {
        return new ConcurrentHashMap<>(config);
    }

    /**
     * Loads configuration from a source location (simulated).
     * @param source the configuration source identifier
     * @return true if loaded successfully
     */
    public boolean load(String source) {
        if (source == null || source.isBlank()) {
            log.warn("load called with null or blank source");
            return false;
        }
        log.info("Loaded config from source: {}", source);
        return true;
    }

    /**
     * Saves configuration to a source (simulated).
     * @return true if saved successfully
     */
    public boolean save() {
        log.info("Config saved");
        return true;
    }

    /**
     * Validates the configuration and returns any issues.
     * @return a list of validation error messages
     */
    public List<String> validate() {
        return config.entrySet().stream()
                .filter(e -> e.getKey() == null || e.getKey().isBlank() || e.getValue() == null)
                .map(e -> "Invalid entry: key=" + e.getKey() + " value=" + e.getValue())
                .collect(Collectors.toList());
    }

    /**
     * Resets the configuration to empty state.
     */
    public void reset() {
        config.clear();
        log.info("Config reset");
    }

    /**
     * Returns whether a key exists in the configuration.
     * @param key the configuration key
     * @return true if the key exists
     */
    public boolean hasKey(String key) {
        if (key == null) return false;
        return config.containsKey(key);
    }

    /**
     * Returns the number of configuration entries.
     * @return the size of the configuration
     */
    public int size() {
        return config.size();
    }
}
