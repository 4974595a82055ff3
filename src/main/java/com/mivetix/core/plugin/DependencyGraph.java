/*
 * Immutable holder of forward and reverse dependency maps plus a resolution order, as built by the
 * dependency resolver.
 */
package com.mivetix.core.plugin;

import java.util.List;
import java.util.Map;

/**
 * Dependency graph for plugin dependencies.
 */
public record DependencyGraph(
    Map<String, List<String>> dependencies,
    Map<String, List<String>> dependents,
    List<String> resolutionOrder
) {
    /**
     * Null arguments become empty collections; non-null ones are copied with Map.copyOf and
     * List.copyOf, which reject null keys, values and elements.
     */
    public DependencyGraph {
        dependencies = dependencies == null ? Map.of() : Map.copyOf(dependencies);
        dependents = dependents == null ? Map.of() : Map.copyOf(dependents);
        resolutionOrder = resolutionOrder == null ? List.of() : List.copyOf(resolutionOrder);
    }
}
