package com.mivetix.core.marketplace;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Manages purchase operations for marketplace items.
 *
 * <p>Features include:
 * <ul>
 *     <li>Processing purchases with duplicate prevention</li>
 *     <li>Refunding purchases</li>
 *     <li>Tracking per-player purchase history</li>
 *     <li>Revenue tracking per item</li>
 * </ul>
 */
public class PurchaseManager {


    private static final Logger log = LoggerFactory.getLogger(PurchaseManager.class);


    /**
     * Immutable record representing a purchase result.
     *
     * @param success whether the purchase succeeded.
     * @param transactionId the transaction identifier.
     * @param message result description.
     */
    public record PurchaseResult(boolean success, String transactionId, String message) {}


    private final ConcurrentMap<String, List<String>> playerPurchases = new ConcurrentHashMap<>();
    private final CatalogManager catalog;
    private final ConcurrentMap<String, Double> revenue = new ConcurrentHashMap<>();

    /**
     * Create a PurchaseManager linked to a catalog.
     *
     * @param catalog the catalog manager for item lookups.
     */
    public PurchaseManager(CatalogManager catalog) {
        this.catalog = catalog;
    }

    /**
     * Process a purchase for a player. Returns a failure if the item is not
     * found or has already been purchased by the player.
     *
     * @param playerId the purchasing player's ID.
     * @param itemId the item identifier to purchase.
     * @return the purchase result.
     */
    public PurchaseResult purchase(String playerId, String itemId) {
        if (playerId == null || itemId == null) {
            return new PurchaseResult(false, null, "Invalid player or item ID");
        }
        CatalogManager.MarketplaceItem item = catalog.getItem(itemId);
        if (item == null) {
            return new PurchaseResult(false, null, "Item not found: " + itemId);
        }
        List<String> purchases = playerPurchases.computeIfAbsent(playerId, k -> new ArrayList<>());
        if (purchases.contains(itemId)) {
            return new PurchaseResult(false, null, "Already purchased: " + itemId);
        }
        purchases.add(itemId);
        String transactionId = UUID.randomUUID().toString();
        revenue.merge(itemId, item.price(), Double::sum);
        log.info("Player {} purchased item {} (${})", playerId, itemId, item.price());
        return new PurchaseResult(true, transactionId, "Purchase successful");
    }

    /**
     * Refund a player's purchase.
     *
     * @param playerId the player requesting the refund.
     * @param itemId the item identifier to refund.
     * @return {@code true} if the refund was successful, {@code false} otherwise.
     */
    public boolean refund(String playerId, String itemId) {
        if (playerId == null || itemId == null) {
            return false;
        }
        List<String> purchases = playerPurchases.get(playerId);
        if (purchases != null && purchases.remove(itemId)) {
            // The item may have been removed from the catalog since the purchase
            CatalogManager.MarketplaceItem item = catalog.getItem(itemId);
            if (item != null) {
                revenue.merge(itemId, -item.price(), Double::sum);
            }
            log.info("Refund issued for player {} on item {}", playerId, itemId);
            return true;
        }
        return false;
    }

    /**
     * Return the list of item IDs purchased by a player.
     *
     * @param playerId the player's unique identifier.
     * @return a list of purchased item identifiers.
     */
    public List<String> getPurchases(String playerId) {
        if (playerId == null) {
            return List.of();
        }
        List<String> purchases = playerPurchases.get(playerId);
        if (purchases == null) {
            return List.of();
        }
        return List.copyOf(purchases);
    }

    /**
     * Check whether a player has purchased a specific item.
     *
     * @param playerId the player's unique identifier.
     * @param itemId the item identifier to check.
     * @return {@code true} if the player has purchased the item.
     */
    public boolean hasPurchased(String playerId, String itemId) {
        if (playerId == null || itemId == null) {
            return false;
        }
        List<String> purchases = playerPurchases.get(playerId);
        return purchases != null && purchases.contains(itemId);
    }

    /**
     * Return the total number of purchases across all players.
     *
     * @return the total purchase count.
     */
    public int totalPurchases() {
        return playerPurchases.values().stream().mapToInt(List::size).sum();
    }

    /**
     * Return the total revenue generated from all purchases.
     *
     * @return the total revenue amount.
     */
    public double totalRevenue() {
        return revenue.values().stream().mapToDouble(Double::doubleValue).sum();
    }
}
