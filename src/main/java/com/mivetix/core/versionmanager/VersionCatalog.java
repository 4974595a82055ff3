/*
 * Implements VersionContainer by holding a map of versions keyed by id and passing work to
 * injected helpers: manifest download and parsing, compatibility rules, installation checks,
 * repair, mirror choice and metadata. refreshManifest fills the map, installVersion marks entries
 * installed, and the query methods read it. Its own VersionDiagnostics counts refreshes, installs
 * and verifications as these methods run.
 */
package com.mivetix.core.versionmanager;

import com.mivetix.api.version.VersionContainer;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class VersionCatalog implements VersionContainer {
    private static final Logger log = LoggerFactory.getLogger(VersionCatalog.class);
    private final ManifestDownloader manifestDownloader;
    private final ManifestParser manifestParser;
    private final CompatibilityEngine compatibilityEngine;
    private final InstallationVerifier installationVerifier;
    private final VersionRepairService versionRepairService;
    private final MirrorSelector mirrorSelector;
    private final MetadataCache metadataCache;
    private final MigrationAssistant migrationAssistant;
    /**
     * Concurrent map; each put replaces the whole record for an id.
     */
    private final ConcurrentHashMap<String, MinecraftVersion> versions = new ConcurrentHashMap<>();
    /**
     * Created here rather than injected, so each catalog counts only its own activity.
     */
    private final VersionDiagnostics diagnostics = new VersionDiagnostics();

    public VersionCatalog(ManifestDownloader manifestDownloader,
                          ManifestParser manifestParser,
                          CompatibilityEngine compatibilityEngine,
                          InstallationVerifier installationVerifier,
                          VersionRepairService versionRepairService,
                          MirrorSelector mirrorSelector,
                          MetadataCache metadataCache,
                          MigrationAssistant migrationAssistant) {
        this.manifestDownloader = manifestDownloader;
        this.manifestParser = manifestParser;
        this.compatibilityEngine = compatibilityEngine;
        this.installationVerifier = installationVerifier;
        this.versionRepairService = versionRepairService;
        this.mirrorSelector = mirrorSelector;
        this.metadataCache = metadataCache;
        this.migrationAssistant = migrationAssistant;
    }

    public VersionDiagnostics diagnostics() {
        return diagnostics;
    }

    public boolean refreshManifest() {
        log.info("Refreshing version manifest");
        // Uses the selector's current mirror, or the default manifest address when no mirror has
        // been added.
        String url = mirrorSelector.getCurrentMirror() != null
                ? mirrorSelector.getCurrentMirror()
                : "https://piston-meta.mojang.com/mc/game/version_manifest.json";
        // Pointing the downloader at the same url makes the later refreshCache fetch from it too.
        manifestDownloader.setMirror(url);
        ManifestData data = manifestDownloader.downloadManifest(url);
        if (data == null) return false;

        List<MinecraftVersion> parsed = manifestParser.parse(data);
        for (var v : parsed) {
            // Replaces existing entries, so a version that installVersion marked installed goes
            // back to the parsed record.
            versions.put(v.id(), v);
        }
        // Downloads a second time to refresh the downloader's cache. The refresh is counted only
        // after this step.
        manifestDownloader.refreshCache();
        diagnostics.recordRefresh();
        log.info("Manifest refreshed: {} versions loaded", parsed.size());
        return true;
    }

    public MinecraftVersion getVersion(String id) {
        if (id == null) return null;
        return versions.get(id);
    }

    public List<MinecraftVersion> allVersions() {
        return List.copyOf(versions.values());
    }

    public List<MinecraftVersion> getCompatibleVersions(String loader) {
        if (loader == null) return List.of();
        // Order follows map iteration, which is unspecified. After a refresh, "neoforge" keeps
        // 1.21 and 1.20.4 but drops 1.19.4 (119 < 120).
        return versions.values().stream()
                .filter(v -> v.heroCompatible() && compatibilityEngine.checkLoaderCompatibility(v.id(), loader))
                .toList();
    }

    public boolean installVersion(String versionId) {
        // Null or blank ids fail without touching diagnostics.
        if (versionId == null || versionId.isBlank()) return false;
        log.info("Installing version: {}", versionId);
        MinecraftVersion existing = versions.get(versionId);
        // A repeat install counts as a failed install and changes nothing.
        if (existing != null && existing.installed()) {
            log.warn("Version already installed: {}", versionId);
            diagnostics.recordInstall(versionId, false);
            return false;
        }
        // An id missing from the map still installs, with type "release", date "unknown" and
        // heroCompatible false.
        MinecraftVersion updated = new MinecraftVersion(
                versionId,
                existing != null ? existing.releaseType() : "release",
                existing != null ? existing.releaseDate() : "unknown",
                true,
                existing != null ? existing.heroCompatible() : false);
        versions.put(versionId, updated);
        diagnostics.recordInstall(versionId, true);
        return true;
    }

    public InstallStatus verifyInstallation(String versionId) {
        InstallStatus status = installationVerifier.verify(versionId);
        // A null or blank id yields intact false, which counts as a failed verification.
        diagnostics.recordVerification(status.intact());
        return status;
    }

    public boolean repairVersion(String versionId) {
        // Passes the call straight on; repairs are not counted in diagnostics.
        return versionRepairService.repair(versionId);
    }

    public VersionMetadata getMetadata(String versionId) {
        if (versionId == null) return null;
        String cached = metadataCache.get("meta:" + versionId);
        if (cached != null) {
            log.debug("Metadata cache hit for: {}", versionId);
        }
        String assetIndex = manifestParser.getAssetIndex(versionId);
        List<String> libraries = manifestParser.getLibraries(versionId);
        String mainClass = manifestParser.getMainClass(versionId);
        String minJava = compatibilityEngine.getMinJavaVersion(versionId);
        String maxJava = compatibilityEngine.getMaxJavaVersion(versionId);
        List<String> loaders = compatibilityEngine.getCompatibleLoaders(versionId);
        // Each part comes from the id alone. "1.20.4" gives Java "17" to "21" and all five
        // loaders, while ids outside the Java tables get null bounds.
        return new VersionMetadata(assetIndex, libraries, mainClass, minJava, maxJava, loaders);
    }
}
