/*
 * Maps CPU architecture names to lists of runtime install paths and answers lookups against that
 * table. The constructor fills the table once, with each list ordered newest version first.
 * selectRuntime and getRecommendedJava both rely on that order: they take the first entry and read
 * its version from the text after the last hyphen. Lookups are exact, case-sensitive key matches,
 * so an unlisted name gets an empty or default result rather than an error.
 */
package com.mivetix.core.arm;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Architecture-specific JRE runtime selector
 */
public class RuntimeSelector {

    private static final Logger log = LoggerFactory.getLogger(RuntimeSelector.class);
    /**
     * Keyed by architecture name and only written in the constructor; the lists come from List.of,
     * so they cannot be modified, including through the list getSupportedRuntimes hands out.
     */
    private final Map<String, List<String>> runtimesByArch = new ConcurrentHashMap<>();

    public record RuntimeMatch(String runtimePath, String version,
                                boolean compatible, String architecture) {}

    public RuntimeSelector() {
        // Default runtime mappings
        runtimesByArch.put("aarch64", List.of("/jdk/aarch64/jdk-21", "/jdk/aarch64/jdk-17", "/jdk/aarch64/jdk-11"));
        runtimesByArch.put("arm", List.of("/jdk/arm/jdk-21", "/jdk/arm/jdk-17"));
        runtimesByArch.put("x86_64", List.of("/jdk/x86_64/jdk-21", "/jdk/x86_64/jdk-17", "/jdk/x86_64/jdk-11", "/jdk/x86_64/jdk-8"));
        runtimesByArch.put("x86", List.of("/jdk/x86/jdk-17", "/jdk/x86/jdk-11", "/jdk/x86/jdk-8"));
    }

    /**
     * Select best runtime for architecture
     */
    public RuntimeMatch selectRuntime(String architecture) {
        if (architecture == null) {
            // A null architecture yields an empty path, version "0.0", not compatible, and
            // architecture "unknown".
            return new RuntimeMatch("", "0.0", false, "unknown");
        }

        List<String> runtimes = runtimesByArch.get(architecture);
        if (runtimes == null || runtimes.isEmpty()) {
            log.warn("No runtimes available for architecture: {}", architecture);
            return new RuntimeMatch("", "0.0", false, architecture);
        }

        // Select newest available
        String best = runtimes.get(0);
        // The version is the text after the last hyphen, e.g. "/jdk/aarch64/jdk-21" gives "21".
        String version = best.substring(best.lastIndexOf('-') + 1);

        log.info("Selected runtime {} for architecture {}", best, architecture);
        return new RuntimeMatch(best, version, true, architecture);
    }

    /**
     * Check if runtime is compatible with architecture
     */
    public boolean isRuntimeCompatible(String runtimePath, String architecture) {
        if (runtimePath == null || architecture == null) {
            return false;
        }
        // Matches the name as a whole path segment, so "/jdk/x86_64/jdk-17" is not compatible with
        // "x86" because it lacks "/x86/".
        return runtimePath.contains("/" + architecture + "/");
    }

    /**
     * Get supported runtimes for architecture
     */
    public List<String> getSupportedRuntimes(String architecture) {
        if (architecture == null) {
            return List.of();
        }
        return runtimesByArch.getOrDefault(architecture, List.of());
    }

    /**
     * Get recommended Java version for architecture
     */
    public String getRecommendedJava(String architecture) {
        if (architecture == null) {
            return "21";
        }

        List<String> runtimes = runtimesByArch.get(architecture);
        if (runtimes == null || runtimes.isEmpty()) {
            // Unknown architectures fall back to "21" here, while selectRuntime reports version
            // "0.0" for them.
            return "21";
        }

        String best = runtimes.get(0);
        return best.substring(best.lastIndexOf('-') + 1);
    }
}
