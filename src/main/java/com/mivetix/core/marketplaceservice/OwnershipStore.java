/*
 * Records purchases in two indexes, one from user to owned asset ids and one from asset to owner
 * ids, and keeps a running purchase count and revenue total. recordPurchase is the only writer,
 * and the lookups read the same maps.
 */
package com.mivetix.core.marketplaceservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.DoubleAdder;

public class OwnershipStore {

    private static final Logger log = LoggerFactory.getLogger(OwnershipStore.class);

    private final ConcurrentMap<String, List<String>> userAssets = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, List<String>> assetOwners = new ConcurrentHashMap<>();
    private final AtomicInteger purchaseCounter = new AtomicInteger();
    private final DoubleAdder revenue = new DoubleAdder();

    public boolean recordPurchase(String userId, String assetId, double price) {
        if (userId == null || assetId == null) {
            return false;
        }
        // The lists are copy-on-write so that readers can iterate them while purchases are being
        // added.
        List<String> assets = userAssets.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
        // A repeat purchase returns false and leaves the count and revenue untouched.
        if (assets.contains(assetId)) {
            return false;
        }
        if (assets.add(assetId)) {
            List<String> owners = assetOwners.computeIfAbsent(assetId, k -> new CopyOnWriteArrayList<>());
            // Keeps the reverse index from listing the same owner twice.
            if (!owners.contains(userId)) {
                owners.add(userId);
            }
            purchaseCounter.incrementAndGet();
            // Revenue sums raw prices, e.g. purchases at 2.5 and 4.0 give a total of 6.5.
            revenue.add(price);
            log.info("Purchase recorded: {} bought {}", userId, assetId);
            return true;
        }
        return false;
    }

    public boolean hasPurchased(String userId, String assetId) {
        if (userId == null || assetId == null) {
            return false;
        }
        List<String> assets = userAssets.get(userId);
        return assets != null && assets.contains(assetId);
    }

    public List<String> getUserAssets(String userId) {
        if (userId == null) {
            return List.of();
        }
        // An unknown user gets an empty immutable list, while a known user gets the stored list
        // itself.
        return userAssets.getOrDefault(userId, List.of());
    }

    public List<String> getAssetOwners(String assetId) {
        if (assetId == null) {
            return List.of();
        }
        return assetOwners.getOrDefault(assetId, List.of());
    }

    public int purchaseCount() {
        return purchaseCounter.get();
    }

    public double totalRevenue() {
        return revenue.sum();
    }
}
