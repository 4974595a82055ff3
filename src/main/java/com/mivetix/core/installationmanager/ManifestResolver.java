/*
 * Turns a manifest URL into an InstallManifest, caches it by URL and checks the manifest's fields.
 * resolve fetches nothing: any non-blank URL yields the same fixed manifest, and each call records
 * that URL as the latest and stamps the resolve time. getCachedManifest and refreshManifest work
 * only on that latest URL, so they do nothing useful until resolve has succeeded once.
 */
package com.mivetix.core.installationmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ManifestResolver {
    private static final Logger log = LoggerFactory.getLogger(ManifestResolver.class);
    private final ConcurrentHashMap<String, InstallManifest> cache = new ConcurrentHashMap<>();
    private final AtomicLong lastResolved = new AtomicLong(0);
    /**
     * The latest URL passed to resolve; null until the first successful call.
     */
    private String lastUrl;

    public InstallManifest resolve(String manifestUrl) {
        if (manifestUrl == null || manifestUrl.isBlank()) {
            log.warn("Cannot resolve null or blank manifest URL");
            return null;
        }
        // Set before the manifest is built, so a later refresh targets this URL.
        lastUrl = manifestUrl;
        InstallManifest manifest = new InstallManifest(
                "1.0.0",
                List.of("core"),
                List.of("default"),
                1024L);
        cache.put(manifestUrl, manifest);
        lastResolved.set(System.currentTimeMillis());
        log.info("Manifest resolved: {}", manifestUrl);
        return manifest;
    }

    public InstallManifest getCachedManifest() {
        if (lastUrl == null) return null;
        return cache.get(lastUrl);
    }

    /**
     * Does nothing if resolve has never succeeded. Otherwise it drops the cached entry and
     * resolves again, which also updates lastResolved.
     */
    public void refreshManifest() {
        if (lastUrl != null) {
            cache.remove(lastUrl);
            resolve(lastUrl);
            log.info("Manifest refreshed: {}", lastUrl);
        }
    }

    /**
     * Collects every failed check instead of stopping at the first. For example, a blank version
     * together with a size of zero gives two errors and valid false.
     */
    public ManifestValidity validateManifest(InstallManifest manifest) {
        if (manifest == null) {
            return new ManifestValidity(false, List.of("Manifest is null"));
        }
        List<String> errors = new ArrayList<>();
        if (manifest.version() == null || manifest.version().isBlank()) {
            errors.add("Missing version");
        }
        if (manifest.packages() == null || manifest.packages().isEmpty()) {
            errors.add("No packages defined");
        }
        // Both zero and negative sizes fail.
        if (manifest.totalSize() <= 0) {
            errors.add("Invalid total size");
        }
        boolean valid = errors.isEmpty();
        log.info("Manifest validation: {} (errors: {})", valid, errors.size());
        return new ManifestValidity(valid, errors);
    }

    /**
     * Epoch milliseconds of the latest resolve, or 0 before any resolve.
     */
    public long lastResolved() {
        return lastResolved.get();
    }
}
