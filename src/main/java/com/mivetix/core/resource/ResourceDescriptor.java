/*
 * Immutable description of a resource: its ID, namespace, version, checksum, origin, dependency
 * set and lifecycle state. Nulls are replaced with defaults on construction, and a state change is
 * made by copying through withState.
 */
package com.mivetix.core.resource;

import java.util.Set;

/**
 * 资源描述符
 */
public record ResourceDescriptor(
        String id,
        String namespace,
        String version,
        String checksum,
        String origin,
        Set<String> dependencies,
        ResourceState state
) {
    public enum ResourceState {
        DISCOVERED, LOADING, LOADED, ACTIVE, ERROR, UNLOADED
    }

    /**
     * checksum and origin are left as given and may stay null.
     */
    public ResourceDescriptor {
        if (id == null) id = "";
        if (namespace == null) namespace = "default";
        if (version == null) version = "1.0.0";
        if (dependencies == null) dependencies = Set.of();
        if (state == null) state = ResourceState.DISCOVERED;
    }

    public ResourceDescriptor withState(ResourceState state) {
        return new ResourceDescriptor(id, namespace, version, checksum, origin, dependencies, state);
    }
}
