/*
 * Holds string settings parsed from "key=value;key=value" text or set one at a time, with a check
 * that flags blank values.
 */
package com.mivetix.core.licensing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ConfigurationManager {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationManager.class);
    private final ConcurrentMap<String, String> settings = new ConcurrentHashMap<>();

    /**
     * Loading merges into the existing settings rather than replacing them, and it returns true
     * for any non-blank text even if no pair parses.
     */
    public boolean loadConfiguration(String config) {
        if (config == null || config.isBlank()) return false;
        String[] pairs = config.split(";");
        for (String pair : pairs) {
            // The limit of 2 keeps any later '=' in the value: "a=1; b = x=y;c" yields a→"1" and
            // b→"x=y", while "c" has no '=' and is skipped.
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                settings.put(kv[0].trim(), kv[1].trim());
            }
        }
        log.info("Configuration loaded: {} settings", settings.size());
        return true;
    }

    public String getSetting(String key) {
        if (key == null) return null;
        return settings.get(key);
    }

    public void setSetting(String key, String value) {
        if (key == null) return;
        // A null value removes the key, since a ConcurrentHashMap can't hold nulls.
        if (value == null) {
            settings.remove(key);
        } else {
            settings.put(key, value);
        }
    }

    public Map<String, String> getAll() {
        return Map.copyOf(settings);
    }

    public List<String> validate() {
        List<String> errors = new ArrayList<>();
        for (var entry : settings.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isBlank()) {
                errors.add("Setting " + entry.getKey() + " has empty value");
            }
        }
        return errors;
    }

    public void reset() {
        settings.clear();
        log.info("Configuration reset");
    }
}
