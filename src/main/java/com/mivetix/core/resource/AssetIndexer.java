package com.mivetix.core.resource;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Indexes assets for discovery by ID, tag, and keyword.
 *
 * <p>Maintains an in-memory inverted index for keyword search and a
 * tag-based index for structured filtering. The index can be rebuilt on demand.</p>
 */
public class AssetIndexer {

    private static final Logger log = LoggerFactory.getLogger(AssetIndexer.class);

    private final Map<String, Set<String>> keywordIndex = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> tagIndex = new ConcurrentHashMap<>();
    private final Map<String, String> normalizedNames = new ConcurrentHashMap<>();
    private volatile boolean autoIndex = true;

    /**
     * Creates an asset indexer.
     */
    public AssetIndexer() {
    }

    /**
     * Indexes an asset for discovery.
     *
     * @param descriptor the asset to index
     */
    public void index(AssetDescriptor descriptor) {
        if (!autoIndex) return;
        String id = descriptor.id();
        // Keyword index
        indexKeywords(id, descriptor.displayName());
        indexKeywords(id, descriptor.id());
        // Tag index
        for (String tag : descriptor.tags()) {
            tagIndex.computeIfAbsent(tag.toLowerCase(), k -> ConcurrentHashMap.newKeySet()).add(id);
        }
        // Normalized name index
        normalizedNames.put(id, normalize(descriptor.displayName()));
    }

    /**
     * Removes an asset from the index.
     *
     * @param assetId the asset to remove
     */
    public void remove(String assetId) {
        keywordIndex.values().forEach(s -> s.remove(assetId));
        tagIndex.values().forEach(s -> s.remove(assetId));
        normalizedNames.remove(assetId);
    }

    /**
     * Searches assets by keyword query.
     *
     * @param query the search query
     * @return matching asset IDs, ordered by score
     */
    public List<String> search(String query) {
        String normalized = normalize(query);
        if (normalized.isEmpty()) return List.of();
        // Find matching asset IDs
        Set<String> results = new HashSet<>();
        for (String word : normalized.split("\\s+")) {
            for (Map.Entry<String, Set<String>> entry : keywordIndex.entrySet()) {
                if (entry.getKey().contains(word)) {
                    results.addAll(entry.getValue());
                }
            }
        }
        // Assets without a normalized name sort first
        return results.stream()
            .sorted(Comparator.comparingInt(this::score))
            .toList();
    }

    /**
     * Finds assets by tag.
     *
     * @param tag the tag to search for
     * @return matching asset IDs
     */
    public List<String> findByTag(String tag) {
        return List.copyOf(tagIndex.getOrDefault(tag.toLowerCase(), Set.of()));
    }

    /**
     * Finds assets carrying any of the given tags.
     *
     * @param tags set of tags
     * @return assets with at least one of the specified tags
     */
    public List<String> findByTags(Set<String> tags) {
        HashSet<String> result = new HashSet<>();
        for (String tag : tags) {
            result.addAll(tagIndex.getOrDefault(tag.toLowerCase(), Set.of()));
        }
        return List.copyOf(result);
    }

    /**
     * Rebuilds the entire index from scratch.
     *
     * @param descriptors all assets to index
     */
    public void rebuild(List<AssetDescriptor> descriptors) {
        keywordIndex.clear();
        tagIndex.clear();
        normalizedNames.clear();
        for (AssetDescriptor desc : descriptors) {
            index(desc);
        }
        log.info("Rebuilt index with {} entries", descriptors.size());
    }

    /**
     * Enables or disables indexing.
     *
     * @param auto {@code true} to index
     */
    public void setAutoIndex(boolean auto) {
        this.autoIndex = auto;
    }

    /**
     * Returns whether auto-indexing is enabled.
     *
     * @return {@code true} if auto-indexing is active
     */
    public boolean isAutoIndex() {
        return autoIndex;
    }

    /**
     * Returns the total number of indexed keywords.
     *
     * @return keyword index size
     */
    public int keywordCount() {
        return keywordIndex.size();
    }

    /**
     * Returns the total number of tags in the index.
     *
     * @return tag index size
     */
    public int tagCount() {
        return tagIndex.size();
    }

    /**
     * Clears all indexes.
     */
    public void clear() {
        keywordIndex.clear();
        tagIndex.clear();
        normalizedNames.clear();
    }

    private void indexKeywords(String id, String text) {
        if (text == null || text.isEmpty()) return;
        String normalized = normalize(text);
        for (String token : normalized.split("\\s+")) {
            if (!token.isEmpty()) {
                keywordIndex.computeIfAbsent(token, k -> ConcurrentHashMap.newKeySet()).add(id);
            }
        }
    }

    private int score(String assetId) {
        // 1 if the asset has a normalized name entry, otherwise 0
        return normalizedNames.containsKey(assetId) ? 1 : 0;
    }

    private String normalize(String text) {
        if (text == null) return "";
        return text.toLowerCase(Locale.ROOT)
            .replaceAll("[^a-z0-9\\s]", " ")
            .trim();
    }
}
