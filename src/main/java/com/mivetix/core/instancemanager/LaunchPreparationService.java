/*
 * Prepares launch settings for an instance id: the Java executable under the running JVM's
 * java.home, and a fixed set of JVM arguments. prepare stamps the id with the current time, and
 * isReady and getLastPreparation read that stamp. An id therefore counts as ready only after a
 * successful prepare.
 */
package com.mivetix.core.instancemanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class LaunchPreparationService {
    private static final Logger log = LoggerFactory.getLogger(LaunchPreparationService.class);

    private final ConcurrentHashMap<String, Long> lastPreparations = new ConcurrentHashMap<>();

    public PreparationResult prepare(String instanceId) {
        if (instanceId == null || instanceId.isBlank()) {
            // A null or blank id fails with one error message, no Java path and no arguments, and
            // leaves no timestamp.
            return new PreparationResult(false, List.of("Invalid instance ID"), null, List.of());
        }
        log.info("Preparing launch for: {}", instanceId);
        // Nothing adds to this list, so successful results carry an empty warnings list.
        List<String> warnings = new ArrayList<>();

        // Appends "/bin/java" to java.home, so "/opt/jdk" gives "/opt/jdk/bin/java".
        String javaPath = System.getProperty("java.home") + "/bin/java";
        List<String> jvmArgs = List.of("-Xms512M", "-Xmx2048M", "-XX:+UseG1GC");

        // A later prepare overwrites the earlier stamp.
        lastPreparations.put(instanceId, System.currentTimeMillis());
        return new PreparationResult(true, List.copyOf(warnings), javaPath, jvmArgs);
    }

    public ValidationReport validateRequirements(String instanceId) {
        if (instanceId == null || instanceId.isBlank()) {
            return new ValidationReport(false, List.of("Invalid instance ID"), List.of());
        }
        return new ValidationReport(true, List.of(), List.of("Java 21 recommended"));
    }

    public String resolveJava(String instanceId) {
        // Only null is rejected here; a blank id still gets the path, unlike in prepare.
        if (instanceId == null) return null;
        return System.getProperty("java.home") + "/bin/java";
    }

    public List<String> resolveArgs(String instanceId) {
        if (instanceId == null) return List.of();
        return List.of("-Xms512M", "-Xmx2048M", "-XX:+UseG1GC");
    }

    public boolean isReady(String instanceId) {
        if (instanceId == null) return false;
        return lastPreparations.containsKey(instanceId);
    }

    public long getLastPreparation(String instanceId) {
        if (instanceId == null) return -1;
        // -1 marks an id that was never prepared.
        return lastPreparations.getOrDefault(instanceId, -1L);
    }
}
