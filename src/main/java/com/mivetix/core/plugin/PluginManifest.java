package com.mivetix.core.plugin;

import java.util.List;
import java.util.Map;

/** A parsed plugin manifest; fields absent from the manifest are null, dependencies and metadata never are. */
public record PluginManifest(String id, String name, String version, String author, String description,
                             String minHeroVersion, List<String> dependencies, Map<String, String> metadata) {
    public PluginManifest {
        dependencies = dependencies != null ? List.copyOf(dependencies) : List.of();
        metadata = metadata != null ? Map.copyOf(metadata) : Map.of();
    }
}
