/*
 * Builds a dependency list for a piece of data from two sources: fixed entries chosen by content
 * type, then "dep:" markers parsed from the data's text. The three-argument discover also stores
 * the result under the asset id, so getDiscoveredDependencies can return it later. The
 * two-argument form stores nothing.
 */
package com.mivetix.core.assetpipeline;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Discovers asset dependencies from content
 */
public class DependencyDiscoverer {

    private static final Logger log = LoggerFactory.getLogger(DependencyDiscoverer.class);
    /**
     * Holds the latest result per asset id; a later discover for the same id replaces it.
     */
    private final ConcurrentHashMap<String, List<Dependency>> discovered = new ConcurrentHashMap<>();

    public List<Dependency> discover(byte[] data, String contentType) {
        if (data == null || contentType == null) return List.of();
        
        List<Dependency> deps = new ArrayList<>();
        
        // Simulate dependency discovery based on content type
        if ("application/java-archive".equals(contentType)) {
            deps.add(new Dependency("hero-client-api", "1.0.0", "library", "built-in"));
            deps.add(new Dependency("netty-common", "4.1.100", "runtime", "embedded"));
        } else if ("application/json".equals(contentType)) {
            deps.add(new Dependency("gson", "2.10.1", "library", "embedded"));
        }
        
        // Parse for any "dep:" patterns in data
        String content = new String(data);
        // The text is decoded with the platform default charset before searching for markers.
        if (content.contains("dep:")) {
            // Everything after each marker forms one segment, e.g. "dep: foo, 1.2 dep: bar,2.0"
            // gives segments "foo, 1.2" and "bar,2.0" after trimming, and so the dependencies foo
            // 1.2 and bar 2.0.
            String[] parts = content.split("dep:");
            for (int i = 1; i < parts.length; i++) {
                String[] depParts = parts[i].trim().split(",");
                // Segments without a comma are skipped, and fields after the second comma are
                // ignored; any other text after the version stays in the version field.
                if (depParts.length >= 2) {
                    deps.add(new Dependency(depParts[0].trim(), depParts[1].trim(), "discovered", "content"));
                }
            }
        }
        
        log.info("Discovered {} dependencies", deps.size());
        return List.copyOf(deps);
    }

    /** Discovers the dependencies of an asset's data and keeps them under its id. */
    public List<Dependency> discover(String assetId, byte[] data, String contentType) {
        List<Dependency> deps = discover(data, contentType);
        // A null id still gets its dependencies returned; they are just not recorded.
        if (assetId != null) discovered.put(assetId, deps);
        return deps;
    }

    public boolean hasCycles(List<Dependency> dependencies) {
        if (dependencies == null) return false;
        // Simple cycle detection based on duplicate names
        Set<String> names = new HashSet<>();
        for (Dependency dep : dependencies) {
            // Returns true as soon as two entries share a name, whatever their versions.
            if (!names.add(dep.name())) {
                return true; // Cycle detected
            }
        }
        return false;
    }

    public List<Dependency> getDiscoveredDependencies(String assetId) {
        if (assetId == null) return List.of();
        return List.copyOf(discovered.getOrDefault(assetId, List.of()));
    }
}
