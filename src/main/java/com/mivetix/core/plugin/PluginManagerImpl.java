/*
 * Keeps an in-memory registry of plugins keyed by id, each paired with a lifecycle state, and
 * drives their enable and disable hooks. Plugins enter through register, either directly or
 * through loadFromDirectory, which builds a class loader per jar with PluginRuntime and registers
 * each Plugin service that ServiceLoader finds in it. enable and disable call the plugin's hooks
 * and record ENABLED, DISABLED or ERRORED; unregister disables a plugin before dropping both of
 * its entries.
 */
package com.mivetix.core.plugin;

import com.mivetix.api.module.ModuleState;
import com.mivetix.api.plugin.Plugin;
import com.mivetix.api.plugin.PluginManager;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.plugin.runtime.PluginClassLoader;
import com.mivetix.core.plugin.runtime.PluginRuntime;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Default plugin manager implementation.
 */
public class PluginManagerImpl implements PluginManager {

    private static final Logger log = LoggerFactory.getLogger(PluginManagerImpl.class);
    /**
     * Shares its keys with pluginStates: register adds to both maps and unregister removes from
     * both.
     */
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final Map<String, ModuleState> pluginStates = new ConcurrentHashMap<>();
    private final PluginRuntime runtime = new PluginRuntime();

    @Override
    public void register(Plugin plugin) {
        String id = plugin.id();
        // Duplicate ids are rejected; in loadFromDirectory this exception is caught per jar, so
        // later plugins from that jar are skipped while other jars still load.
        if (plugins.containsKey(id)) {
            throw new IllegalArgumentException("Plugin already registered: " + id);
        }
        plugins.put(id, plugin);
        // New plugins start LOADED, so onEnable runs only once enable is called.
        pluginStates.put(id, ModuleState.LOADED);
        log.info("Registered plugin: {} v{}", plugin.name(), plugin.version());
    }

    @Override
    public void unregister(String id) {
        // Disabling first lets onDisable run before removal; since disable catches hook failures,
        // removal always goes ahead. An unknown id is a no-op.
        disable(id);
        plugins.remove(id);
        pluginStates.remove(id);
    }

    @Override
    public Optional<Plugin> get(String id) {
        return Optional.ofNullable(plugins.get(id));
    }

    @Override
    public List<Plugin> getAll() {
        return List.copyOf(plugins.values());
    }

    @Override
    public List<Plugin> getLoaded() {
        // Only ERRORED plugins are excluded; LOADED, ENABLED and DISABLED ones all count.
        return plugins.values().stream()
            .filter(p -> pluginStates.getOrDefault(p.id(), ModuleState.LOADED) != ModuleState.ERRORED)
            .collect(Collectors.toList());
    }

    @Override
    public void enable(String id) {
        Plugin plugin = plugins.get(id);
        if (plugin == null) return;

        ModuleState current = pluginStates.getOrDefault(id, ModuleState.LOADED);
        // Prevents a second onEnable call; DISABLED and ERRORED plugins may be enabled again.
        if (current == ModuleState.ENABLED) return;

        try {
            plugin.onEnable();
            pluginStates.put(id, ModuleState.ENABLED);
            log.info("Enabled plugin: {} ({})", plugin.name(), id);
        } catch (Exception e) {
            // ERRORED hides the plugin from getLoaded, but it stays in getAll and loadedCount.
            pluginStates.put(id, ModuleState.ERRORED);
            log.error(e, "Failed to enable plugin: {} ({})", plugin.name(), id);
        }
    }

    @Override
    public void disable(String id) {
        Plugin plugin = plugins.get(id);
        if (plugin == null) return;

        // No state check here, so onDisable also runs for LOADED or already DISABLED plugins; if
        // it throws, the state is left unchanged.
        try {
            plugin.onDisable();
            pluginStates.put(id, ModuleState.DISABLED);
            log.info("Disabled plugin: {} ({})", plugin.name(), id);
        } catch (Exception e) {
            log.error(e, "Failed to disable plugin: {} ({})", plugin.name(), id);
        }
    }

    @Override
    public void reload(String id) {
        // Example: an ENABLED plugin becomes DISABLED, then enable calls onEnable again; if
        // onDisable throws, the state stays ENABLED and enable returns without calling onEnable.
        disable(id);
        enable(id);
    }

    @Override
    public void loadFromDirectory(Path directory) {
        if (!Files.isDirectory(directory)) return;

        // The glob matches only .jar entries directly in this directory, not in subdirectories.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory, "*.jar")) {
            for (Path jar : stream) {
                try {
                    log.info("Scanning plugin: {}", jar.getFileName());
                    // The jar's file name keys the loader, whose parent is the manager's own class
                    // loader.
                    PluginClassLoader loader = runtime.createLoader(jar.getFileName().toString(), jar, getClass().getClassLoader());
                    if (loader == null) continue;
                    for (Plugin plugin : ServiceLoader.load(Plugin.class, loader)) {
                        register(plugin);
                    }
                } catch (Exception | java.util.ServiceConfigurationError e) {
                    log.error(e, "Failed to scan plugin: {}", jar.getFileName());
                }
            }
        } catch (Exception e) {
            log.error(e, "Failed to scan plugin directory: {}", directory);
        }
    }

    /** The runtime holding the class loader of each plugin jar loaded from a directory. */
    public PluginRuntime runtime() { return runtime; }

    /**
     * Counts every registered plugin, including ERRORED ones, so it can exceed getLoaded().size().
     */
    @Override public int loadedCount() { return plugins.size(); }
    @Override public int enabledCount() { return (int) pluginStates.values().stream().filter(s -> s == ModuleState.ENABLED).count(); }
}
