/*
 * Answers plugin lookups against a CatalogManager and keeps a most-recent-first list of distinct
 * text queries, capped at fifty entries. Only search records history; the filter methods read the
 * catalog directly and leave the history untouched.
 */
package com.mivetix.core.pluginmarketplace;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SearchManager {

    private final CatalogManager catalogManager;
    /**
     * The newest query sits at index 0, and a repeated query is moved to the front rather than
     * stored twice.
     */
    private final List<String> recentSearches = new ArrayList<>();
    private static final int MAX_HISTORY = 50;

    public SearchManager(CatalogManager catalogManager) {
        this.catalogManager = catalogManager;
    }

    public List<CatalogManager.MarketplacePlugin> search(String query) {
        // Null or blank queries return an empty list and are not added to history.
        if (query == null || query.isBlank()) return List.of();
        addToHistory(query);
        return catalogManager.search(query);
    }

    public List<CatalogManager.MarketplacePlugin> filterByCategory(String category) {
        if (category == null) return List.of();
        return catalogManager.pluginsByCategory(category);
    }

    /**
     * The bound is inclusive, so with minRating 4.0 a plugin rated exactly 4.0 is kept.
     */
    public List<CatalogManager.MarketplacePlugin> filterByMinRating(double minRating) {
        return catalogManager.allPlugins().stream()
            .filter(p -> p.rating() >= minRating)
            .collect(Collectors.toUnmodifiableList());
    }

    public List<CatalogManager.MarketplacePlugin> filterByMCVersion(String mcVersion) {
        if (mcVersion == null) return List.of();
        return catalogManager.allPlugins().stream()
            .filter(p -> mcVersion.equals(p.mcVersion()))
            .collect(Collectors.toUnmodifiableList());
    }

    public List<String> recentSearches() {
        return List.copyOf(recentSearches);
    }

    public void clearHistory() {
        recentSearches.clear();
    }

    /**
     * Counts distinct stored queries rather than calls to search, so repeating a query does not
     * raise it and it never exceeds MAX_HISTORY.
     */
    public int totalSearches() {
        return recentSearches.size();
    }

    private void addToHistory(String query) {
        // Remove-then-insert keeps entries unique: history [b, a] plus query a becomes [a, b]. A
        // fifty-first distinct query pushes the oldest one off the tail.
        recentSearches.remove(query);
        recentSearches.add(0, query);
        if (recentSearches.size() > MAX_HISTORY) {
            recentSearches.remove(recentSearches.size() - 1);
        }
    }
}
