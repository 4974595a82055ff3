/*
 * Loads a plugin's classes from its URLs, but takes classes in packages that other live loaders
 * have opened from those loaders. Each new loader joins a static set shared by all instances.
 * loadClass checks that set before falling back to normal parent-first delegation, and close takes
 * the loader out of it. The exporting loader must call openPackage before other loaders ask for
 * classes from that package.
 */
package com.mivetix.core.plugin.runtime;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Classloader for client plugins. Classes in packages that another plugin's
 * loader has opened are loaded through that loader first.
 */
public class PluginClassLoader extends URLClassLoader {

    private static final Logger log = LoggerFactory.getLogger(PluginClassLoader.class);
    private final String pluginId;
    private final Set<String> openPackages = new CopyOnWriteArraySet<>();
    /**
     * Registry of every loader not yet closed. It is copy-on-write, so loadClass can iterate it
     * while loaders are created or closed.
     */
    private static final Set<PluginClassLoader> allLoaders = new CopyOnWriteArraySet<>();

    public PluginClassLoader(String pluginId, URL[] urls, ClassLoader parent) {
        super(urls, parent);
        this.pluginId = pluginId;
        allLoaders.add(this);
        log.info("Created classloader for plugin: {}", pluginId);
    }

    public String pluginId() { return pluginId; }

    public void openPackage(String packageName) {
        openPackages.add(packageName);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (PluginClassLoader loader : allLoaders) {
            if (loader != this) {
                // The package is everything before the last dot, so "a.b.C" gives "a.b". A class
                // with no package maps to "".
                String pkg = name.contains(".") ?
                        name.substring(0, name.lastIndexOf('.')) : "";
                if (loader.openPackages.contains(pkg)) {
                    try {
                        // Holding the owning loader's lock for this name stops two threads from
                        // both calling findClass for the same class, which would define it twice.
                        synchronized (loader.getClassLoadingLock(name)) {
                            Class<?> found = loader.findLoadedClass(name);
                            // findClass searches only that loader's own URLs, not its parent.
                            return found != null ? found : loader.findClass(name);
                        }
                    } catch (ClassNotFoundException ignored) {}
                }
            }
        }
        // Reached when no other loader opened the package or none of them had the class.
        return super.loadClass(name, resolve);
    }

    @Override
    public void close() {
        // Removed before closing so that lookups stop being routed to this loader.
        allLoaders.remove(this);
        try { super.close(); } catch (IOException e) {
            log.error(e, "Failed to close classloader for plugin: {}", pluginId);
        }
    }
}
