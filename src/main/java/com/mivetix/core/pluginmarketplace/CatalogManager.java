/*
 * Stores marketplace plugin entries in a concurrent map keyed by id, and serves lookups, filtered
 * views and a case-insensitive text search. Entries are immutable records, so setFeatured replaces
 * the stored record rather than changing it. Each returned list is an immutable snapshot that
 * later catalog changes do not alter.
 */
package com.mivetix.core.pluginmarketplace;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Plugin catalog management.
 */
public class CatalogManager {

    private static final Logger log = LoggerFactory.getLogger(CatalogManager.class);

    /**
     * Immutable catalog entry. Its id is the map key and must be non-null for addPlugin to accept
     * it.
     */
    public record MarketplacePlugin(
        String id,
        String name,
        String author,
        String category,
        String version,
        String mcVersion,
        double rating,
        int downloads,
        boolean featured,
        String description
    ) {}

    private final Map<String, MarketplacePlugin> plugins = new ConcurrentHashMap<>();

    public boolean addPlugin(MarketplacePlugin plugin) {
        if (plugin == null || plugin.id() == null) return false;
        // putIfAbsent makes add-if-new atomic. An existing id keeps its entry and false is
        // returned, so this method never overwrites an entry.
        MarketplacePlugin existing = plugins.putIfAbsent(plugin.id(), plugin);
        if (existing != null) return false;
        log.info("Plugin added: {}", plugin.id());
        return true;
    }

    public boolean removePlugin(String pluginId) {
        MarketplacePlugin removed = plugins.remove(pluginId);
        if (removed != null) {
            log.info("Plugin removed: {}", pluginId);
            return true;
        }
        return false;
    }

    public MarketplacePlugin getPlugin(String pluginId) {
        return plugins.get(pluginId);
    }

    public List<MarketplacePlugin> allPlugins() {
        return List.copyOf(plugins.values());
    }

    public List<MarketplacePlugin> featuredPlugins() {
        return plugins.values().stream()
            .filter(MarketplacePlugin::featured)
            .collect(Collectors.toUnmodifiableList());
    }

    public List<MarketplacePlugin> pluginsByCategory(String category) {
        // A null category yields an empty list rather than matching entries whose category is
        // null.
        if (category == null) return List.of();
        return plugins.values().stream()
            .filter(p -> category.equals(p.category()))
            .collect(Collectors.toUnmodifiableList());
    }

    public void setFeatured(String pluginId, boolean featured) {
        MarketplacePlugin existing = plugins.get(pluginId);
        // Unknown ids are ignored without any signal to the caller.
        if (existing != null) {
            // Record fields are final, so a copy is built with only featured changed.
            MarketplacePlugin updated = new MarketplacePlugin(
                existing.id(), existing.name(), existing.author(),
                existing.category(), existing.version(), existing.mcVersion(),
                existing.rating(), existing.downloads(), featured, existing.description()
            );
            plugins.put(pluginId, updated);
        }
    }

    public int count() { return plugins.size(); }

    public List<MarketplacePlugin> search(String query) {
        // Null or blank queries return nothing instead of matching every entry.
        if (query == null || query.isBlank()) return List.of();
        // The lowercased query is matched against the lowercased id, name and description, so
        // "Map" matches a name "WorldMapper".
        String lower = query.toLowerCase();
        return plugins.values().stream()
            .filter(p -> p.id().toLowerCase().contains(lower)
                || p.name().toLowerCase().contains(lower)
                || p.description().toLowerCase().contains(lower))
            .collect(Collectors.toUnmodifiableList());
    }
}
