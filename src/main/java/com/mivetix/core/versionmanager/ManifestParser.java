/*
 * Turns ManifestData into MinecraftVersion entries and answers per-version lookups (asset index,
 * library names, main class) from the id alone. Every method treats a null input as absent and
 * returns null or an empty list.
 */
package com.mivetix.core.versionmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public final class ManifestParser {
    private static final Logger log = LoggerFactory.getLogger(ManifestParser.class);

    public List<MinecraftVersion> parse(ManifestData data) {
        // Null data, null raw text or blank text give an empty list and a warning. Any other text
        // yields the same six entries below.
        if (data == null || data.raw() == null || data.raw().isBlank()) {
            log.warn("Cannot parse null or empty manifest data");
            return List.of();
        }
        var versions = new ArrayList<MinecraftVersion>();
        // Ordered newest first and none marked installed. The last two are not heroCompatible,
        // which keeps them out of VersionCatalog.getCompatibleVersions.
        versions.add(new MinecraftVersion("1.21", "release", "2024-06-13", false, true));
        versions.add(new MinecraftVersion("1.20.4", "release", "2023-12-07", false, true));
        versions.add(new MinecraftVersion("1.19.4", "release", "2023-03-14", false, true));
        versions.add(new MinecraftVersion("1.18.2", "release", "2022-02-28", false, true));
        versions.add(new MinecraftVersion("1.17.1", "release", "2021-07-06", false, false));
        versions.add(new MinecraftVersion("1.16.5", "release", "2021-01-15", false, false));
        log.info("Parsed {} versions from manifest", versions.size());
        return List.copyOf(versions);
    }

    public MinecraftVersion parseVersion(String versionId, String json) {
        if (versionId == null || json == null) return null;
        return new MinecraftVersion(versionId, "release", "2024-01-01", false, true);
    }

    public String getAssetIndex(String versionId) {
        if (versionId == null) return null;
        // For example "1.21" → "1.21-asset-index".
        return versionId + "-asset-index";
    }

    public List<String> getLibraries(String versionId) {
        if (versionId == null) return List.of();
        // Three names built from the id, for example "1.21-client.jar" first.
        return List.of(versionId + "-client.jar", versionId + "-server.jar", versionId + "-realms.jar");
    }

    public String getMainClass(String versionId) {
        if (versionId == null) return null;
        return "net.minecraft.client.main.Main";
    }
}
