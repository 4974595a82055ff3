package com.mivetix.api.plugin;

import com.mivetix.common.util.Version;

/** A plugin's manifest data; {@code minHeroVersion} may be null. */
public record PluginMetadata(String id, String name, Version version, Version minHeroVersion) {}
