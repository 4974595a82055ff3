/*
 * Declares a Plugin registry by id with separate lists of all and loaded plugins, per-id enable,
 * disable and reload, loading everything from a directory Path, and loaded and enabled counts.
 */
package com.mivetix.api.plugin;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/** Registry and state of plugins. */
public interface PluginManager {
    void register(Plugin plugin);

    void unregister(String id);

    Optional<Plugin> get(String id);

    List<Plugin> getAll();

    List<Plugin> getLoaded();

    void enable(String id);

    void disable(String id);

    void reload(String id);

    void loadFromDirectory(Path directory);

    int loadedCount();

    int enabledCount();
}
