/*
 * Holds the chosen layout mode, an ordered list of component ids and a copy of each component's
 * properties. setLayout accepts only names from a fixed set. layout() does no positioning and
 * returns the components in insertion order.
 */
package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LayoutEngine {
    private static final Logger log = LoggerFactory.getLogger(LayoutEngine.class);

    private static final Set<String> AVAILABLE_LAYOUTS = Set.of("vertical", "horizontal", "grid", "absolute", "flex");

    private volatile String currentLayout = "vertical";
    private final CopyOnWriteArrayList<String> components = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> componentProps = new ConcurrentHashMap<>();

    public void setLayout(String layout) {
        // Names outside the set are ignored without a log; a null argument throws
        // NullPointerException because a Set.of set rejects null lookups.
        if (AVAILABLE_LAYOUTS.contains(layout)) {
            this.currentLayout = layout;
            log.info("Layout set to: {}", layout);
        }
    }

    public String getLayout() {
        return currentLayout;
    }

    public void addComponent(String componentId, Map<String, String> properties) {
        // Adding the same id twice lists it twice but keeps a single property map, the latest.
        components.add(componentId);
        // Properties are copied, so later changes to the caller's map do not affect what is
        // stored.
        componentProps.put(componentId, new ConcurrentHashMap<>(properties));
        log.info("Component added to layout: {}", componentId);
    }

    public boolean removeComponent(String componentId) {
        // List.remove drops only the first matching id, while the property entry is removed
        // outright.
        boolean removed = components.remove(componentId);
        componentProps.remove(componentId);
        if (removed) {
            log.info("Component removed from layout: {}", componentId);
        }
        return removed;
    }

    public List<String> getComponents() {
        return List.copyOf(components);
    }

    public List<String> layout(String containerId) {
        // containerId is used only in the log message.
        log.info("Laying out container: {} using {}", containerId, currentLayout);
        return List.copyOf(components);
    }

    public Set<String> getAvailableLayouts() {
        // Returns the immutable constant directly, so callers cannot change it.
        return AVAILABLE_LAYOUTS;
    }
}
