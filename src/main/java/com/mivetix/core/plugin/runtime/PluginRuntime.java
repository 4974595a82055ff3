/*
 * Keeps one PluginClassLoader per plugin id, each built over that plugin's single jar, plus one
 * SandboxController shared by every plugin in this runtime. createLoader registers the loader
 * under its id. unload and unloadAll remove the loader and close it, which also drops it from the
 * class loader's shared registry.
 */
package com.mivetix.core.plugin.runtime;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plugin runtime environment.
 */
public class PluginRuntime {

    private static final Logger log = LoggerFactory.getLogger(PluginRuntime.class);
    private final Map<String, PluginClassLoader> loaders = new ConcurrentHashMap<>();
    private final SandboxController sandbox = new SandboxController();

    public PluginClassLoader createLoader(String pluginId, Path pluginJar, ClassLoader parent) {
        try {
            // Turning the path into a URL can throw MalformedURLException. In that case nothing is
            // registered and null is returned.
            URL[] urls = {pluginJar.toUri().toURL()};
            PluginClassLoader loader = new PluginClassLoader(pluginId, urls, parent);
            loaders.put(pluginId, loader);
            log.info("Created runtime for plugin: {}", pluginId);
            return loader;
        } catch (MalformedURLException e) {
            log.error(e, "Failed to create loader for plugin: {}", pluginId);
            return null;
        }
    }

    public PluginClassLoader getLoader(String pluginId) { return loaders.get(pluginId); }

    public SandboxController sandbox() { return sandbox; }

    public void unload(String pluginId) {
        // Removing before closing means a repeated unload of the same id finds nothing and does
        // nothing.
        PluginClassLoader loader = loaders.remove(pluginId);
        if (loader != null) {
            try { loader.close(); } catch (Exception e) {
                log.error(e, "Failed to close loader for: {}", pluginId);
            }
            log.info("Unloaded runtime for plugin: {}", pluginId);
        }
    }

    public void unloadAll() {
        // ConcurrentHashMap's key iterator tolerates the removals that unload makes during this
        // loop.
        for (String id : loaders.keySet()) unload(id);
    }

    public int loadedCount() { return loaders.size(); }
}
