package com.mivetix.core.plugin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses plugin manifests and validates them.
 */
public class ManifestParser {

    private static final Logger log = LoggerFactory.getLogger(ManifestParser.class);

    /**
     * Parses raw manifest content into a PluginManifest.
     *
     * @param rawManifest The raw manifest content, one "key: value" entry per line
     * @return The parsed plugin manifest
     */
    public PluginManifest parse(String rawManifest) {
        if (rawManifest == null || rawManifest.isBlank()) {
            throw new IllegalArgumentException("Manifest content must not be empty");
        }

        String[] lines = rawManifest.split("\n");
        String id = null;
        String name = null;
        String version = null;
        String author = null;
        String description = null;
        String minHeroVersion = null;
        List<String> dependencies = new ArrayList<>();
        Map<String, String> metadata = new HashMap<>();

        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("id:")) {
                id = line.substring(3).trim();
            } else if (line.startsWith("name:")) {
                name = line.substring(5).trim();
            } else if (line.startsWith("version:")) {
                version = line.substring(8).trim();
            } else if (line.startsWith("author:")) {
                author = line.substring(7).trim();
            } else if (line.startsWith("description:")) {
                description = line.substring(12).trim();
            } else if (line.startsWith("min-hero-version:")) {
                minHeroVersion = line.substring(17).trim();
            } else if (line.startsWith("dependency:")) {
                dependencies.add(line.substring(11).trim());
            } else if (line.contains(":")) {
                // Any other key goes into the free-form metadata
                int colon = line.indexOf(':');
                metadata.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }

        PluginManifest manifest = new PluginManifest(
            id,
            name,
            version,
            author,
            description,
            minHeroVersion,
            dependencies,
            metadata
        );
        log.info("Manifest parsed: {} v{}", name, version);
        return manifest;
    }

    /**
     * Validates a plugin manifest structure.
     *
     * @param rawManifest The raw manifest content
     * @return The validation result
     */
    public ManifestValidation validate(String rawManifest) {
        List<String> errors = new java.util.ArrayList<>();
        List<String> warnings = new java.util.ArrayList<>();

        if (rawManifest == null || rawManifest.isBlank()) {
            errors.add("Manifest is empty");
            return ManifestValidation.failed(errors);
        }

        PluginManifest manifest;
        try {
            manifest = parse(rawManifest);
        } catch (Exception e) {
            errors.add("Failed to parse manifest: " + e.getMessage());
            return ManifestValidation.failed(errors);
        }

        // Validate required fields
        if (manifest.id() == null || manifest.id().isBlank()) {
            errors.add("Plugin id is required");
        }
        if (manifest.name() == null || manifest.name().isBlank()) {
            errors.add("Plugin name is required");
        }
        if (manifest.version() == null || manifest.version().isBlank()) {
            errors.add("Plugin version is required");
        }
        if (manifest.author() == null) {
            warnings.add("No author specified");
        }
        if (manifest.minHeroVersion() == null) {
            warnings.add("No min-hero-version specified");
        }

        log.info("Manifest validation: {} errors, {} warnings", errors.size(), warnings.size());
        return new ManifestValidation(errors.isEmpty(), errors, warnings);
    }

    /**
     * Gets the dependencies declared in the manifest.
     *
     * @param rawManifest The raw manifest content
     * @return The list of dependency plugin IDs
     */
    public List<String> getPluginDependencies(String rawManifest) {
        PluginManifest manifest = parse(rawManifest);
        return manifest.dependencies();
    }

    /**
     * Gets the plugin version from manifest.
     *
     * @param rawManifest The raw manifest content
     * @return The plugin version
     */
    public String getPluginVersion(String rawManifest) {
        PluginManifest manifest = parse(rawManifest);
        return manifest.version();
    }

    /**
     * Gets the plugin author from manifest.
     *
     * @param rawManifest The raw manifest content
     * @return The plugin author
     */
    public String getPluginAuthor(String rawManifest) {
        PluginManifest manifest = parse(rawManifest);
        return manifest.author();
    }

    /**
     * Gets the minimum required hero version from manifest.
     *
     * @param rawManifest The raw manifest content
     * @return The minimum hero version
     */
    public String getMinHeroVersion(String rawManifest) {
        PluginManifest manifest = parse(rawManifest);
        return manifest.minHeroVersion();
    }
}
