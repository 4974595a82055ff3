package com.mivetix.core.marketplace;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.LinkedList;
import java.util.List;

/**
 * Provides search functionality for the marketplace catalog.
 *
 * <p>Features include:
 * <ul>
 *     <li>Full-text search across item names, categories, and creators</li>
 *     <li>Category-based filtering</li>
 *     <li>Price range filtering</li>
 *     <li>Recent search history</li>
 * </ul>
 */
public class SearchManager {


    private static final Logger log = LoggerFactory.getLogger(SearchManager.class);


    private final CatalogManager catalog;
    private final MarketplaceDiagnostics diagnostics;
    private final LinkedList<String> recentSearches = new LinkedList<>();
    private static final int MAX_RECENT = 20;
    private int searchCount = 0;

    /**
     * Create a SearchManager linked to a catalog.
     *
     * @param catalog the catalog manager to search.
     * @param diagnostics the diagnostics that count each search.
     */
    public SearchManager(CatalogManager catalog, MarketplaceDiagnostics diagnostics) {
        this.catalog = catalog;
        this.diagnostics = diagnostics;
    }

    /**
     * Search marketplace items by the given query string.
     * Matches against item names, categories, and creator IDs (case-insensitive).
     *
     * @param query the search query.
     * @return a list of matching items.
     */
    public List<CatalogManager.MarketplaceItem> search(String query) {
        if (query == null || query.isBlank()) {
            return List.of();
        }
        trackSearch(query);
        String lower = query.toLowerCase();
        List<CatalogManager.MarketplaceItem> results = catalog.allItems().stream()
                .filter(i -> i.name().toLowerCase().contains(lower)
                        || i.category().toLowerCase().contains(lower)
                        || i.creatorId().toLowerCase().contains(lower))
                .toList();
        log.debug("Search for '{}' returned {} results", query, results.size());
        return results;
    }

    /**
     * Search marketplace items by category.
     *
     * @param category the category to filter by.
     * @return a list of items in the given category.
     */
    public List<CatalogManager.MarketplaceItem> searchByCategory(String category) {
        if (category == null) {
            return List.of();
        }
        trackSearch("category:" + category);
        return catalog.itemsByCategory(category);
    }

    /**
     * Search marketplace items within a price range.
     *
     * @param min the minimum price (inclusive).
     * @param max the maximum price (inclusive).
     * @return a list of items within the price range.
     */
    public List<CatalogManager.MarketplaceItem> searchByPriceRange(double min, double max) {
        if (min > max) {
            return List.of();
        }
        trackSearch("price:" + min + "-" + max);
        return catalog.allItems().stream()
                .filter(i -> i.price() >= min && i.price() <= max)
                .toList();
    }

    /**
     * Return the recent search history.
     *
     * @return a list of recent search queries.
     */
    public List<String> recentSearches() {
        synchronized (recentSearches) {
            return List.copyOf(recentSearches);
        }
    }

    /**
     * Clear the search history.
     */
    public void clearHistory() {
        synchronized (recentSearches) {
            recentSearches.clear();
        }
        searchCount = 0;
        log.info("Search history cleared");
    }

    /**
     * Return the total number of searches performed.
     *
     * @return the search count.
     */
    public int searchCount() {
        return searchCount;
    }

    /**
     * Track a search query in the recent history.
     *
     * @param query the search query to track.
     */
    private void trackSearch(String query) {
        searchCount++;
        diagnostics.recordSearch();
        synchronized (recentSearches) {
            recentSearches.remove(query);
            recentSearches.addFirst(query);
            if (recentSearches.size() > MAX_RECENT) {
                recentSearches.removeLast();
            }
        }
    }
}
