package com.mivetix.core.ioscompanion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Client for the iOS marketplace.
 */
public class MarketplaceClient {

    private static final Logger log = LoggerFactory.getLogger(MarketplaceClient.class);

    private final ConcurrentHashMap<String, StoreItem> items = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<String> purchases = new CopyOnWriteArrayList<>();
    private int cacheSize;

    public MarketplaceClient() {
        // Stub: populate with sample items
        items.put("item_1", new StoreItem("item_1", "Hero Cape", "cosmetic", 9.99, "cape.png"));
        items.put("item_2", new StoreItem("item_2", "Texture Pack", "resource", 4.99, "texture.png"));
        items.put("item_3", new StoreItem("item_3", "World Template", "world", 14.99, "world.png"));
        cacheSize = items.size();
    }

    /**
     * Browses available store items.
     * @return List of store items
     */
    public List<StoreItem> browse() {
        return Collections.unmodifiableList(new ArrayList<>(items.values()));
    }

    /**
     * Purchases an item.
     * @param itemId Item identifier
     * @return Purchase receipt
     */
    public PurchaseReceipt purchase(String itemId) {
        if (itemId == null || !items.containsKey(itemId)) {
            return new PurchaseReceipt(false, null, itemId);
        }

        String transactionId = UUID.randomUUID().toString();
        purchases.add(itemId);

        log.info("Item purchased: {} (tx: {})", itemId, transactionId);
        return new PurchaseReceipt(true, transactionId, itemId);
    }

    /**
     * Gets purchase history.
     * @return List of purchased item IDs
     */
    public List<String> getPurchases() {
        return Collections.unmodifiableList(purchases);
    }

    /**
     * Gets a specific item by ID.
     * @param itemId Item identifier
     * @return Store item or null
     */
    public StoreItem getItem(String itemId) {
        return items.get(itemId);
    }

    /**
     * Searches items by name.
     * @param query Search query
     * @return Matching items
     */
    public List<StoreItem> search(String query) {
        if (query == null || query.isBlank()) return List.of();

        return items.values().stream()
                .filter(i -> i.name().toLowerCase().contains(query.toLowerCase()))
                .collect(Collectors.toList());
    }

    /**
     * Gets the cache size.
     * @return Number of items loaded at construction
     */
    public int getCacheSize() {
        return cacheSize;
    }
}
