/*
 * Keeps a registry of API versions keyed by version string, each tied to a base path, a
 * deprecation flag and date text. It answers which version a request path falls under and lists
 * versions as active or deprecated. Registering the same version string again replaces the earlier
 * entry.
 */
package com.mivetix.core.publicapi;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ApiVersionManager {
    private final ConcurrentMap<String, VersionInfo> versions = new ConcurrentHashMap<>();

    public void registerVersion(String version, String basePath, boolean deprecated, String deprecationDate) {
        versions.put(version, new VersionInfo(version, basePath, deprecated, deprecationDate));
    }

    /**
     * Returns the first registered version whose base path is a prefix of the given path, or null
     * when none matches; for example, "/v2/users" matches a base path of "/v2".
     */
    public VersionInfo resolveVersion(String path) {
        return versions.values().stream()
                .filter(v -> path.startsWith(v.basePath()))
                .findFirst()
                .orElse(null);
    }

    public List<String> getActiveVersions() {
        return versions.values().stream()
                .filter(v -> !v.deprecated())
                .map(VersionInfo::version)
                .toList();
    }

    public List<String> getDeprecatedVersions() {
        return versions.values().stream()
                .filter(VersionInfo::deprecated)
                .map(VersionInfo::version)
                .toList();
    }

    /**
     * Builds readable migration text with both versions embedded in the message and in a
     * documentation link; it does not check that either version is registered.
     */
    public String getMigrationPath(String fromVersion, String toVersion) {
        return "Migrate from " + fromVersion + " to " + toVersion
                + ": see https://docs.example/migration/" + fromVersion + "-to-" + toVersion;
    }
}
