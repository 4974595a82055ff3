/*
 * Stores extension points under ids generated from an atomic counter. Deprecation swaps in a
 * flagged copy that keeps the original registration time. list returns an unmodifiable snapshot,
 * while search builds a new list on each call.
 */
package com.mivetix.core.expansion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ExtensionPointRegistry {

    private static final Logger log = LoggerFactory.getLogger(ExtensionPointRegistry.class);
    private final ConcurrentHashMap<String, ExtensionPoint> registry = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    public ExtensionPoint register(String name, String description, String version) {
        // The first call yields "ext-1", then "ext-2"; names are not checked for uniqueness, so
        // the same name twice gives two points.
        String id = "ext-" + counter.incrementAndGet();
        ExtensionPoint point = new ExtensionPoint(
            id,
            name,
            description,
            version,
            false,
            System.currentTimeMillis()
        );
        registry.put(id, point);
        log.info("Extension point registered: {}", id);
        return point;
    }

    public ExtensionPoint get(String extensionId) {
        return registry.get(extensionId);
    }

    public List<ExtensionPoint> list() {
        // Order follows the hash map's iteration, not registration order.
        return List.copyOf(registry.values());
    }

    public ExtensionPoint deprecate(String extensionId) {
        ExtensionPoint existing = registry.get(extensionId);
        // An unknown id gives null and changes nothing.
        if (existing == null) return null;
        ExtensionPoint deprecated = new ExtensionPoint(
            existing.extensionId(),
            existing.name(),
            existing.description(),
            existing.version(),
            true,
            existing.registeredAt()
        );
        registry.put(extensionId, deprecated);
        log.info("Extension point deprecated: {}", extensionId);
        return deprecated;
    }

    public List<ExtensionPoint> search(String query) {
        // Matches a case-insensitive substring of the name or description; an empty query matches
        // every point.
        String lower = query.toLowerCase();
        ArrayList<ExtensionPoint> results = new ArrayList<>();
        for (ExtensionPoint p : registry.values()) {
            if (p.name().toLowerCase().contains(lower) || p.description().toLowerCase().contains(lower)) {
                results.add(p);
            }
        }
        return results;
    }

    public int count() {
        return registry.size();
    }
}
