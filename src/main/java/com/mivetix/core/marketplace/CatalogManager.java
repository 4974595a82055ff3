package com.mivetix.core.marketplace;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.UnaryOperator;

/**
 * Manages the marketplace catalog, providing item storage and retrieval.
 *
 * <p>Features include:
 * <ul>
 *     <li>Adding and removing items</li>
 *     <li>Looking up items by identifier</li>
 *     <li>Browsing by category or creator</li>
 *     <li>Featured items management</li>
 * </ul>
 */
public class CatalogManager {


    private static final Logger log = LoggerFactory.getLogger(CatalogManager.class);


    /**
     * Immutable record representing a marketplace item.
     *
     * @param id the unique identifier.
     * @param name the display name.
     * @param creatorId the creator's ID.
     * @param category the content category.
     * @param price the item price.
     * @param rating the average rating.
     * @param downloads the number of downloads.
     * @param featured whether the item is featured.
     * @param version the version string.
     */
    public record MarketplaceItem(String id, String name, String creatorId, String category,
                                  double price, double rating, int downloads,
                                  boolean featured, String version) {}


    private final ConcurrentMap<String, MarketplaceItem> items = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, Boolean> featured = new ConcurrentHashMap<>();


    /**
     * Add an item to the catalog. Returns false if an item with the same ID
     * is already present.
     *
     * @param item the marketplace item to add.
     * @return {@code true} if added successfully, {@code false} if duplicate.
     */
    public boolean addItem(MarketplaceItem item) {
        if (item == null || item.id() == null) {
            return false;
        }
        MarketplaceItem existing = items.putIfAbsent(item.id(), item);
        if (existing != null) {
            return false;
        }
        log.info("Added marketplace item: {}", item.id());
        return true;
    }

    /** Replaces an existing item with {@code change} applied to it; false if the item is not present. */
    public boolean updateItem(String itemId, UnaryOperator<MarketplaceItem> change) {
        if (itemId == null || change == null) {
            return false;
        }
        return items.computeIfPresent(itemId, (k, i) -> change.apply(i)) != null;
    }

    /**
     * Remove an item from the catalog.
     *
     * @param itemId the unique identifier of the item to remove.
     * @return {@code true} if removed, {@code false} if not found.
     */
    public boolean removeItem(String itemId) {
        if (itemId == null) {
            return false;
        }
        MarketplaceItem removed = items.remove(itemId);
        featured.remove(itemId);
        if (removed != null) {
            log.info("Removed marketplace item: {}", itemId);
            return true;
        }
        return false;
    }

    /**
     * Retrieve an item by its identifier.
     *
     * @param itemId the unique identifier of the item.
     * @return the marketplace item, or {@code null} if not found.
     */
    public MarketplaceItem getItem(String itemId) {
        if (itemId == null) {
            return null;
        }
        return items.get(itemId);
    }

    /**
     * Return all items in the catalog.
     *
     * @return a list of all items.
     */
    public List<MarketplaceItem> allItems() {
        return List.copyOf(items.values());
    }

    /**
     * Return all items matching the given category.
     *
     * @param category the category to filter by.
     * @return a list of matching items, or empty list if none found.
     */
    public List<MarketplaceItem> itemsByCategory(String category) {
        if (category == null) {
            return List.of();
        }
        return items.values().stream()
                .filter(i -> category.equals(i.category()))
                .toList();
    }

    /**
     * Return all items created by the given creator.
     *
     * @param creatorId the creator's unique identifier.
     * @return a list of items by that creator.
     */
    public List<MarketplaceItem> itemsByCreator(String creatorId) {
        if (creatorId == null) {
            return List.of();
        }
        return items.values().stream()
                .filter(i -> creatorId.equals(i.creatorId()))
                .toList();
    }

    /**
     * Return all featured items in the catalog.
     *
     * @return a list of featured items.
     */
    public List<MarketplaceItem> featuredItems() {
        return items.values().stream()
                .filter(i -> featured.getOrDefault(i.id(), i.featured()))
                .toList();
    }

    /**
     * Set the featured status of an item.
     *
     * @param itemId the unique identifier of the item.
     * @param featured whether the item should be featured.
     */
    public void setFeatured(String itemId, boolean featured) {
        if (itemId == null || !this.items.containsKey(itemId)) {
            return;
        }
        this.featured.put(itemId, featured);
        log.info("Item {} featured set to {}", itemId, featured);
    }

    /**
     * Return the total number of items currently in the catalog.
     *
     * @return the item count.
     */
    public int count() {
        return items.size();
    }
}
