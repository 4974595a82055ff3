/*
 * Resolves package names to PackageInfo records and caches each one by name in a concurrent map.
 * The Java and Minecraft lookups return fixed lists. searchInstalled lists exactly what locate has
 * cached, so it is empty until locate runs and again after refreshCache.
 */
package com.mivetix.core.linux;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PackageLocator {
    public record PackageInfo(String name, String version, String path, boolean installed) {}

    public record JavaRuntime(String path, String version, String vendor) {}

    private static final Logger log = LoggerFactory.getLogger(PackageLocator.class);
    private final ConcurrentHashMap<String, PackageInfo> cache = new ConcurrentHashMap<>();

    public PackageInfo locate(String packageName) {
        if (packageName == null) {
            log.warn("locate called with null packageName");
            return null;
        }

        // A cache hit returns the same record instance given out the first time.
        PackageInfo cached = cache.get(packageName);
        if (cached != null) {
            return cached;
        }

        // The path is "/usr/lib/" plus the name, so "foo" gives "/usr/lib/foo". The version is
        // always "1.0.0" and installed is always true.
        PackageInfo info = new PackageInfo(
                packageName, "1.0.0", "/usr/lib/" + packageName, true
        );
        // Two threads that miss at once may both build and store a record. The contents are equal,
        // so the later put just replaces the earlier one.
        cache.put(packageName, info);
        log.info("Located package: {}", packageName);
        return info;
    }

    public List<JavaRuntime> locateJava() {
        // The list is built fresh on each call with the 21 runtime before the 17 one, so callers
        // taking the first entry get the newer version.
        List<JavaRuntime> runtimes = new ArrayList<>();
        runtimes.add(new JavaRuntime(
                "/usr/lib/jvm/java-21-openjdk", "21.0.1", "OpenJDK"
        ));
        runtimes.add(new JavaRuntime(
                "/usr/lib/jvm/java-17-openjdk", "17.0.9", "OpenJDK"
        ));
        log.info("Located {} Java runtimes", runtimes.size());
        return runtimes;
    }

    public List<String> locateMinecraft() {
        List<String> paths = new ArrayList<>();
        paths.add("/usr/share/minecraft");
        paths.add("/opt/minecraft");
        log.info("Located Minecraft at {} paths", paths.size());
        return paths;
    }

    public List<PackageInfo> searchInstalled() {
        return new ArrayList<>(cache.values());
    }

    public void refreshCache() {
        // After clearing, the next locate for any name builds and caches a new record.
        cache.clear();
        log.info("Package cache refreshed");
    }
}
