package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Provides search functionality across different categories.
 *
 * <p>Thread-safe implementation using {@link ConcurrentHashMap} and
 * {@link CopyOnWriteArrayList}.</p>
 */
public class SearchComponents {
    private static final Logger log = LoggerFactory.getLogger(SearchComponents.class);

    /**
     * A single search result.
     *
     * @param id          unique result identifier
     * @param title       result title
     * @param description result description
     * @param category    result category
     * @param relevance   relevance score
     */
    public record SearchResult(String id, String title, String description, String category, double relevance) {}

    private final Map<String, Function<String, List<SearchResult>>> providers = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<String> recentSearches = new CopyOnWriteArrayList<>();
    private final UIDiagnostics diagnostics;

    /**
     * Creates the search components.
     *
     * @param diagnostics diagnostics that count each search
     */
    public SearchComponents(UIDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    /**
     * Searches for the given query, recording it in the recent searches and
     * delegating to the category's provider if one is set.
     *
     * @param query    the search query
     * @param category optional category filter (nullable)
     * @return list of search results
     */
    public List<SearchResult> search(String query, String category) {
        if (query == null || query.isBlank()) {
            return List.of();
        }
        recentSearches.add(query);
        diagnostics.recordSearch(query);
        if (recentSearches.size() > 20) {
            recentSearches.remove(0);
        }

        var provider = category != null ? providers.get(category) : null;
        if (provider != null) {
            return provider.apply(query);
        }

        // Default search: generate mock results based on query
        String lower = query.toLowerCase();
        return List.of(
            new SearchResult("1", "Result for " + query, "Description matching " + query, category != null ? category : "general", 0.95),
            new SearchResult("2", "Another result", "Another description", category != null ? category : "general", 0.75)
        );
    }

    /**
     * Sets a custom search provider for a specific category.
     *
     * @param category category name (nullable → ignored)
     * @param provider search function accepting a query string and returning results
     */
    public void setSearchProvider(String category, Function<String, List<SearchResult>> provider) {
        if (category == null || provider == null) {
            log.warn("Attempted to set search provider with null arguments");
            return;
        }
        providers.put(category, provider);
        log.info("Set search provider for category: {}", category);
    }

    /**
     * Returns the list of recent search queries.
     *
     * @return unmodifiable list of recent searches
     */
    public List<String> getRecentSearches() {
        return List.copyOf(recentSearches);
    }

    /**
     * Clears the search history.
     */
    public void clearRecentSearches() {
        recentSearches.clear();
        log.info("Cleared recent searches");
    }

    /**
     * Generates search query suggestions based on the given partial input.
     *
     * @param partial partial search query (nullable → empty suggestions)
     * @return list of suggested queries
     */
    public List<String> suggest(String partial) {
        if (partial == null || partial.isBlank()) {
            return List.of();
        }
        String lower = partial.toLowerCase();
        return recentSearches.stream()
            .filter(s -> s.toLowerCase().contains(lower))
            .distinct()
            .limit(5)
            .collect(Collectors.toUnmodifiableList());
    }
}
