/*
 * Answers compatibility questions about game version strings: which mod loaders apply, what
 * support level holds, and the range of Java versions. The loader and support checks turn the
 * version into one number by joining its first two dot-separated parts. The Java lookups instead
 * cut it to a "major.minor" key into two static tables. Instances hold no state of their own, and
 * the tables are filled once when the class loads.
 */
package com.mivetix.core.versionmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CompatibilityEngine {
    private static final Logger log = LoggerFactory.getLogger(CompatibilityEngine.class);
    /**
     * Keyed by "major.minor"; a version whose key is absent (for example "1.15") gets null from
     * getMinJavaVersion.
     */
    private static final Map<String, String> MIN_JAVA = new ConcurrentHashMap<>();
    private static final Map<String, String> MAX_JAVA = new ConcurrentHashMap<>();

    static {
        MIN_JAVA.put("1.21", "21");
        MIN_JAVA.put("1.20", "17");
        MIN_JAVA.put("1.19", "17");
        MIN_JAVA.put("1.18", "17");
        MIN_JAVA.put("1.17", "16");
        MIN_JAVA.put("1.16", "8");

        MAX_JAVA.put("1.21", "21");
        MAX_JAVA.put("1.20", "21");
        MAX_JAVA.put("1.19", "21");
        MAX_JAVA.put("1.18", "17");
        MAX_JAVA.put("1.17", "17");
        MAX_JAVA.put("1.16", "17");
    }

    public boolean checkLoaderCompatibility(String mcVersion, String loader) {
        if (mcVersion == null || loader == null) return false;
        // Loader names match without regard to case, and unknown names fall to false. These
        // thresholds must stay equal to the ones in getCompatibleLoaders.
        boolean compatible = switch (loader.toLowerCase()) {
            case "fabric" -> true;
            case "forge" -> true;
            case "neoforge" -> {
                int mcVer = parseMajor(mcVersion);
                yield mcVer >= 120;
            }
            case "quilt" -> {
                int mcVer = parseMajor(mcVersion);
                yield mcVer >= 118;
            }
            case "vanilla" -> true;
            default -> false;
        };
        return compatible;
    }

    public List<String> getCompatibleLoaders(String mcVersion) {
        if (mcVersion == null) return List.of();
        int mcVer = parseMajor(mcVersion);
        var loaders = new ArrayList<String>();
        loaders.add("vanilla");
        loaders.add("fabric");
        loaders.add("forge");
        // Uses the same thresholds as checkLoaderCompatibility, so "1.19.2" → 119 gets quilt but
        // not neoforge. The list is unmodifiable and keeps this fixed order.
        if (mcVer >= 120) loaders.add("neoforge");
        if (mcVer >= 118) loaders.add("quilt");
        return List.copyOf(loaders);
    }

    public String getHeroSupportStatus(String mcVersion) {
        if (mcVersion == null) return "unsupported";
        int mcVer = parseMajor(mcVersion);
        // For example "1.18.2" → 118 gives "partial", and an id that cannot be parsed → 0 gives
        // "unsupported".
        if (mcVer >= 120) return "full";
        if (mcVer >= 117) return "partial";
        return "unsupported";
    }

    public String getMinJavaVersion(String mcVersion) {
        if (mcVersion == null) return null;
        return MIN_JAVA.get(majorMinor(mcVersion));
    }

    public String getMaxJavaVersion(String mcVersion) {
        if (mcVersion == null) return null;
        return MAX_JAVA.get(majorMinor(mcVersion));
    }

    private String majorMinor(String mcVersion) {
        String[] parts = mcVersion.split("\\.");
        // "1.20.4" → "1.20"; an id without a dot is used whole as the key.
        return parts.length > 1 ? parts[0] + "." + parts[1] : mcVersion;
    }

    private int parseMajor(String mcVersion) {
        try {
            String[] parts = mcVersion.split("\\.");
            // The parts are joined, not added: "1.21" → "121" → 121, "1.20.4" → 120, "1" → "10" →
            // 10. Any parse failure yields 0.
            return Integer.parseInt(parts[0] + (parts.length > 1 ? parts[1] : "0"));
        } catch (Exception e) {
            return 0;
        }
    }
}
