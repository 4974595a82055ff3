/*
 * Stores arbitrary component objects by name in a concurrent map; registering a name again
 * replaces the earlier object, and both list methods return immutable snapshots in map iteration
 * order.
 */
package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentLibrary {
    private static final Logger log = LoggerFactory.getLogger(ComponentLibrary.class);

    private final Map<String, Object> components = new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap rejects null keys and values, so a null name or component throws
     * NullPointerException here, as a null name does in getComponent.
     */
    public void registerComponent(String name, Object component) {
        components.put(name, component);
        log.info("Component registered: {}", name);
    }

    public Object getComponent(String name) {
        return components.get(name);
    }

    public List<Object> listComponents() {
        return List.copyOf(components.values());
    }

    public List<String> getComponentNames() {
        return List.copyOf(components.keySet());
    }
}
