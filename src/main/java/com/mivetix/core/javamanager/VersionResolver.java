/*
 * Maps an mcVersion string to minimum and recommended Java major versions and to its listed
 * loaders, using static tables keyed by the first two dot-separated parts. resolve combines these
 * lookups into a VersionRequirement and checks the recommended Java against the minimum through
 * isCompatible. Versions missing from the tables fall back differently per method. getMinJava and
 * getRecommendedJava return null, getRequiredJavaVersion returns "8", and getSupportedLoaders
 * returns a single "vanilla" loader.
 */
package com.mivetix.core.javamanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VersionResolver {
    private static final Logger log = LoggerFactory.getLogger(VersionResolver.class);

    /**
     * Filled once in the static block and only read afterwards. Keys are two-part versions such as
     * "1.20".
     */
    private static final Map<String, String> MC_JAVA_MIN = new ConcurrentHashMap<>();
    private static final Map<String, String> MC_JAVA_RECOMMENDED = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> MC_LOADERS = new ConcurrentHashMap<>();

    static {
        MC_JAVA_MIN.put("1.21", "21");
        MC_JAVA_MIN.put("1.20", "17");
        MC_JAVA_MIN.put("1.19", "17");
        MC_JAVA_MIN.put("1.18", "17");
        MC_JAVA_MIN.put("1.17", "16");
        MC_JAVA_MIN.put("1.16", "8");

        MC_JAVA_RECOMMENDED.put("1.21", "21");
        MC_JAVA_RECOMMENDED.put("1.20", "21");
        MC_JAVA_RECOMMENDED.put("1.19", "17");
        MC_JAVA_RECOMMENDED.put("1.18", "17");
        MC_JAVA_RECOMMENDED.put("1.17", "16");
        MC_JAVA_RECOMMENDED.put("1.16", "11");

        MC_LOADERS.put("1.21", List.of("fabric", "forge", "neoforge", "quilt"));
        MC_LOADERS.put("1.20", List.of("fabric", "forge", "neoforge", "quilt"));
        MC_LOADERS.put("1.19", List.of("fabric", "forge", "quilt"));
        MC_LOADERS.put("1.18", List.of("fabric", "forge", "quilt"));
        MC_LOADERS.put("1.17", List.of("fabric", "forge"));
        MC_LOADERS.put("1.16", List.of("fabric", "forge"));
    }

    public VersionRequirement resolve(String mcVersion, String loader) {
        if (mcVersion == null || mcVersion.isBlank()) {
            // A null or blank version gives "8" for both Java fields and compatible false. The
            // loader is kept as given, or set to "" when null.
            return new VersionRequirement("", loader != null ? loader : "", "8", "8", false);
        }
        String min = getMinJava(mcVersion);
        String rec = getRecommendedJava(mcVersion);
        String resolvedLoader = loader != null ? loader : "vanilla";
        // Checks the recommended version against the minimum. For "1.20.4" the key is "1.20", min
        // is "17" and rec is "21", and 21 >= 17 gives true. For a version not in the tables, rec
        // is null and the result is false.
        boolean compatible = isCompatible(mcVersion, rec);
        log.debug("Resolved version: mc={}, loader={}, min={}, rec={}, compatible={}", mcVersion, resolvedLoader, min, rec, compatible);
        return new VersionRequirement(mcVersion, resolvedLoader, min, rec, compatible);
    }

    public String getRequiredJavaVersion(String mcVersion) {
        if (mcVersion == null) return "8";
        return MC_JAVA_MIN.getOrDefault(mcKey(mcVersion), "8");
    }

    public List<String> getSupportedLoaders(String mcVersion) {
        if (mcVersion == null) return List.of();
        return MC_LOADERS.getOrDefault(mcKey(mcVersion), List.of("vanilla"));
    }

    public boolean isCompatible(String mcVersion, String javaVersion) {
        // Versions with no table entry have no minimum, so they are never reported compatible.
        if (mcVersion == null || javaVersion == null || getMinJava(mcVersion) == null) return false;
        try {
            int javaVer = javaMajor(javaVersion);
            // Strips non-digits from the table value before parsing, so "17" parses as 17.
            int minVer = Integer.parseInt(getMinJava(mcVersion).replaceAll("[^0-9]", ""));
            return javaVer >= minVer;
        } catch (NumberFormatException e) {
            log.warn("Failed to parse version numbers: mc={}, java={}", mcVersion, javaVersion);
            return false;
        }
    }

    public String getMinJava(String mcVersion) {
        if (mcVersion == null) return null;
        return MC_JAVA_MIN.get(mcKey(mcVersion));
    }

    public String getRecommendedJava(String mcVersion) {
        if (mcVersion == null) return null;
        return MC_JAVA_RECOMMENDED.get(mcKey(mcVersion));
    }

    private static String mcKey(String mcVersion) {
        // Keeps only the first two parts: "1.20.4" becomes "1.20", while "1.20" and "1" are
        // returned unchanged.
        String[] parts = mcVersion.split("\\.");
        return parts.length > 2 ? parts[0] + "." + parts[1] : mcVersion;
    }

    private static int javaMajor(String javaVersion) {
        // Splits on runs of non-digits. "17.0.2" gives 17, and "1.8.0" starts with 1, so its
        // second part, 8, is used. A string with no leading digit, such as "" or "v17", makes
        // parseInt throw, and isCompatible then returns false.
        String[] parts = javaVersion.split("\\D+");
        int major = Integer.parseInt(parts.length > 0 ? parts[0] : "");
        return major == 1 && parts.length > 1 ? Integer.parseInt(parts[1]) : major;
    }
}
