/*
 * Runs launcher environment checks (Java runtime, heap limit, version string format, profile
 * presence) and combines them in validateAll into a map from check name to pass flag.
 */
package com.mivetix.core.launcher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValidationManager {

    private static final Logger log = LoggerFactory.getLogger(ValidationManager.class);

    private final RegistryManager registryManager;

    public ValidationManager(RegistryManager registryManager) {
        this.registryManager = registryManager;
    }

    public ValidationResult validateJava() {
        String version = System.getProperty("java.version");
        if (version == null) {
            return new ValidationResult("error", "Java not found");
        }
        return new ValidationResult("ok", "Java version: " + version);
    }

    public boolean validateMemory() {
        Runtime rt = Runtime.getRuntime();
        // maxMemory is in bytes, so dividing by 1 MiB gives whole megabytes: a 2 GiB limit gives
        // 2048, which passes the 512 floor.
        long maxMemory = rt.maxMemory() / (1024 * 1024);
        return maxMemory >= 512;
    }

    public boolean validateVersion(String version) {
        if (version == null) return false;
        // The whole string must match, so "1.20" and "1.20.4" pass while "1", "1.20.4-pre1" and "
        // 1.20" fail.
        return version.matches("\\d+\\.\\d+(\\.\\d+)?");
    }

    /**
     * Insertion order is java, memory, profile, version; profile appears only for a non-null id,
     * and version only when that profile exists.
     */
    public Map<String, Boolean> validateAll(String profileId) {
        Map<String, Boolean> results = new LinkedHashMap<>();
        results.put("java", validateJava().status().equals("ok"));
        results.put("memory", validateMemory());
        if (profileId != null) {
            LauncherProfile profile = registryManager.getProfile(profileId);
            results.put("profile", profile != null);
            if (profile != null) {
                results.put("version", validateVersion(profile.mcVersion()));
            }
        }
        return results;
    }
}
