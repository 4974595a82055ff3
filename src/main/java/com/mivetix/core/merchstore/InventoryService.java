/*
 * Tracks per-product stock counts, reservations against them and low-stock thresholds in
 * concurrent maps. A reservation succeeds only when stock minus what is already reserved covers
 * the request. Releasing lowers the reservation but leaves the stock count alone, which only
 * setStock writes.
 */
package com.mivetix.core.merchstore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class InventoryService {
    private static final Logger log = LoggerFactory.getLogger(InventoryService.class);
    private final Map<String, Integer> stockLevels = new ConcurrentHashMap<>();
    private final Map<String, Integer> lowStockThresholds = new ConcurrentHashMap<>();
    private final Map<String, Integer> reservedStock = new ConcurrentHashMap<>();

    public boolean reserveStock(String productId, int quantity) {
        // Unknown products count as zero stock and zero reserved, so reserving them fails for any
        // positive quantity.
        var available = stockLevels.getOrDefault(productId, 0) - reservedStock.getOrDefault(productId, 0);
        if (available >= quantity) {
            reservedStock.merge(productId, quantity, Integer::sum);
            log.debug("Reserved {} units of {}", quantity, productId);
            return true;
        }
        return false;
    }

    public void releaseStock(String productId, int quantity) {
        // Only products that already have a reservation are touched, and the count is floored at
        // zero, so releasing 5 from 3 leaves 0.
        reservedStock.computeIfPresent(productId, (k, v) -> Math.max(0, v - quantity));
        log.debug("Released {} units of {}", quantity, productId);
    }

    public void setStock(String productId, int quantity) {
        stockLevels.put(productId, quantity);
        log.debug("Stock of {} set to {}", productId, quantity);
    }

    public int getStockLevel(String productId) {
        return stockLevels.getOrDefault(productId, 0);
    }

    public void setLowStockThreshold(String productId, int threshold) {
        lowStockThresholds.put(productId, threshold);
    }

    public List<String> getLowStockProducts() {
        // Products without their own threshold use 10, and a count equal to the threshold already
        // counts as low.
        return stockLevels.entrySet().stream()
            .filter(e -> e.getValue() <= lowStockThresholds.getOrDefault(e.getKey(), 10))
            .map(Map.Entry::getKey)
            .collect(Collectors.toList());
    }

    public Map<String, Integer> getAllStockLevels() {
        return Map.copyOf(stockLevels);
    }
}
