/*
 * Tracks declared dependencies between mod ids and checks them against a shared ModRegistry.
 * addDependency keeps two maps in step: forward edges under the mod and reverse edges under the
 * dependency. resolve and the unsatisfied queries count a dependency as satisfied only while the
 * registry returns a ModInfo for it, whether or not that mod is enabled. Only direct dependencies
 * are checked. Each result from resolve is cached by mod id.
 */
package com.mivetix.core.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DependencyResolver {
    private static final Logger log = LoggerFactory.getLogger(DependencyResolver.class);
    private final ConcurrentMap<String, List<String>> dependencies = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, List<String>> dependents = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, ResolutionResult> resolutions = new ConcurrentHashMap<>();
    /**
     * The same registry that ModManager registers into, so registering or unregistering there
     * changes the results here.
     */
    private final ModRegistry registry;

    public DependencyResolver(ModRegistry registry) {
        this.registry = registry;
    }

    public void addDependency(String modId, String dependencyId) {
        dependencies.compute(modId, (k, v) -> {
            var list = (v == null) ? new ArrayList<String>() : new ArrayList<>(v);
            // Repeated edges are ignored and insertion order is kept.
            if (!list.contains(dependencyId)) list.add(dependencyId);
            return List.copyOf(list);
        });
        // The reverse edge is recorded even when the dependency id was never registered.
        dependents.compute(dependencyId, (k, v) -> {
            var list = (v == null) ? new ArrayList<String>() : new ArrayList<>(v);
            if (!list.contains(modId)) list.add(modId);
            return List.copyOf(list);
        });
    }

    public ResolutionResult resolve(String modId) {
        var deps = dependencies.getOrDefault(modId, List.of());
        var resolved = new ArrayList<String>();
        for (var dep : deps) {
            // The check reflects the registry at call time, so the result can go stale after later
            // registrations.
            if (registry.get(dep) != null) {
                resolved.add(dep);
            }
        }
        // For example, with dependencies [a, b] and only a registered, resolved is [a] and 1 != 2
        // gives false. A mod with no dependencies resolves as true.
        boolean allResolved = resolved.size() == deps.size();
        var result = new ResolutionResult(modId, allResolved, List.copyOf(resolved));
        // Overwrites any earlier result for the same mod, so resolutionCount counts distinct mods
        // rather than calls.
        resolutions.put(modId, result);
        log.info("Resolved dependencies for {}: {}", modId, allResolved);
        return result;
    }

    public List<String> getDependencies(String modId) {
        return dependencies.getOrDefault(modId, List.of());
    }

    public List<String> getDependents(String modId) {
        return dependents.getOrDefault(modId, List.of());
    }

    public boolean hasUnsatisfiedDependencies(String modId) {
        var deps = dependencies.getOrDefault(modId, List.of());
        return deps.stream().anyMatch(d -> registry.get(d) == null);
    }

    public List<String> unsatisfiedDependencies(String modId) {
        var deps = dependencies.getOrDefault(modId, List.of());
        // Keeps declaration order, e.g. [a, b, c] with only b registered yields [a, c].
        return deps.stream().filter(d -> registry.get(d) == null).toList();
    }

    public int resolutionCount() {
        return resolutions.size();
    }
}
