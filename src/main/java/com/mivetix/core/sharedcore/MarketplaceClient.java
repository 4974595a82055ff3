package com.mivetix.core.sharedcore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client for marketplace catalog operations.
 */
public class MarketplaceClient {

    private static final Logger log = LoggerFactory.getLogger(MarketplaceClient.class);

    public record CatalogItem(String id, String name, String type, double price, String creator) {}
    public record PurchaseReceipt(boolean success, String transactionId, String itemId) {}

    private final ConcurrentHashMap<String, CatalogItem> catalog = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, List<CatalogItem>> libraries = new ConcurrentHashMap<>();
    private final List<String> categories = new CopyOnWriteArrayList<>();
    private volatile String baseUrl = "";

    /**
     * Creates a new MarketplaceClient with default categories.
     */
    public MarketplaceClient() {
        categories.add("all");
    }

    /**
     * Returns a catalog item by ID.
     * @param itemId the item ID
     * @return the catalog item or null if not found
     */
    public CatalogItem getItem(String itemId) {
        if (itemId == null) {
            log.warn("getItem called with null itemId");
            return null;
        }
        return catalog.get(itemId);
    }

    /**
     * Searches the catalog by query.
     * @param query the search query
     * @return list of matching catalog items
     */
    public List<CatalogItem> search(String query) {
        if (query == null || query.isBlank()) {
            log.warn("search called with null or blank query");
            return new ArrayList<>(catalog.values());
        }
        List<CatalogItem> results = new ArrayList<>();
        String lowerQuery = query.toLowerCase();
        for (CatalogItem item : catalog.values()) {
            if (item.name().toLowerCase().contains(lowerQuery) ||
                item.type().toLowerCase().contains(lowerQuery) ||
                item.creator().toLowerCase().contains(lowerQuery)) {
                results.add(item);
            }
        }
        log.info("Search for '{}' returned {} results", query, results.size());
        return results;
    }

    /**
     * Purchases an item for a user.
     * @param itemId the item ID
     * @param userId the user ID
     * @return the purchase receipt
     */
    public PurchaseReceipt purchase(String itemId, String userId) {
        if (itemId == null || userId == null) {
            log.warn("purchase called with null arguments");
            return new PurchaseReceipt(false, null, itemId);
        }
        CatalogItem item = catalog.get(itemId);
        if (item == null) {
            log.warn("Item not found: {}", itemId);
            return new PurchaseReceipt(false, null, itemId);
        }
        String txId = UUID.randomUUID().toString();
        libraries.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(item);
        log.info("User {} purchased item {}", userId, itemId);
        return new PurchaseReceipt(true, txId, itemId);
    }

    /**
     * Returns the library for a user.
     * @param userId the user ID
     * @return list of library items
     */
    public List<CatalogItem> getLibrary(String userId) {
        if (userId == null) {
            log.warn("getLibrary called with null userId");
            return new ArrayList<>();
        }
        return new ArrayList<>(libraries.getOrDefault(userId, new CopyOnWriteArrayList<>()));
    }

    /**
     * Returns available categories.
     * @return list of categories
     */
    public List<String> getCategories() {
        return new ArrayList<>(categories);
    }

    /**
     * Sets the marketplace base URL.
     * @param url the base URL
     */
    public void setBaseUrl(String url) {
        this.baseUrl = url;
        log.info("Base URL set to: {}", url);
    }

    /**
     * Adds an item to the catalog.
     * @param item the item to add
     */
    public void addItem(CatalogItem item) {
        if (item != null) {
            catalog.put(item.id(), item);
        }
    }
}
