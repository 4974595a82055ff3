/*
 * Holds every published extension in memory, keyed by id, and answers lookups, text search and
 * filters by publisher or category. The same registry instance is read by installation and update
 * code to find an extension's current version. It is backed by a concurrent map, so reads and
 * writes may come from several threads.
 */
package com.mivetix.core.extensionstore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ExtensionRegistry {
    private static final Logger log = LoggerFactory.getLogger(ExtensionRegistry.class);
    private final ConcurrentHashMap<String, Extension> store = new ConcurrentHashMap<>();

    public void register(Extension extension) {
        // A second register with the same id replaces the earlier entry; publish-time duplicate
        // rejection happens in the manager, not here.
        store.put(extension.id(), extension);
        log.debug("Extension registered: {} v{}", extension.id(), extension.version());
    }

    public void unregister(String extensionId) {
        store.remove(extensionId);
        log.debug("Extension unregistered: {}", extensionId);
    }

    public Extension get(String extensionId) {
        return store.get(extensionId);
    }

    public List<Extension> search(String query) {
        // A null or blank query returns a snapshot of all extensions, which the update checker
        // relies on when it passes an empty string.
        if (query == null || query.isBlank()) return List.copyOf(store.values());
        // Matching is case-insensitive substring on name, description or category: query "Theme"
        // matches category "themes".
        String lower = query.toLowerCase();
        return store.values().stream()
                .filter(e -> e.name().toLowerCase().contains(lower)
                        || e.description().toLowerCase().contains(lower)
                        || e.category().toLowerCase().contains(lower))
                .toList();
    }

    public List<Extension> getByPublisher(String publisherId) {
        // Exact, case-sensitive comparison; a null publisherId matches nothing, because record
        // fields are never null.
        return store.values().stream()
                .filter(e -> e.publisherId().equals(publisherId))
                .toList();
    }

    public List<Extension> getByCategory(String category) {
        return store.values().stream()
                .filter(e -> e.category().equals(category))
                .toList();
    }

    public int count() { return store.size(); }
}
