/*
 * Keeps an in-memory, thread-safe lookup of update components keyed by their id, so a later
 * registration with the same id replaces the earlier one.
 */
package com.mivetix.core.update;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentRegistry {

    private final Map<String, UpdateComponent> components = new ConcurrentHashMap<>();

    public void register(UpdateComponent component) {
        components.put(component.id(), component);
    }

    public void unregister(String componentId) {
        components.remove(componentId);
    }

    public UpdateComponent get(String componentId) {
        return components.get(componentId);
    }

    /**
     * Returns an immutable snapshot in no set order, so components registered after the call do
     * not appear in a list already returned.
     */
    public List<UpdateComponent> getAll() {
        return List.copyOf(components.values());
    }

    public boolean isRegistered(String componentId) {
        return components.containsKey(componentId);
    }

    public int count() {
        return components.size();
    }
}
