/*
 * Records each creator's sales as timestamped amounts and keeps a separate count of sales per
 * product. Revenue, rankings and history are recomputed from the raw lists on every call rather
 * than cached. Each recorded sale also increments the shared diagnostics sales counter.
 */
package com.mivetix.core.creator;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class RevenueManager {

    private static final Logger log = LoggerFactory.getLogger(RevenueManager.class);

    private record SaleRecord(String productId, double amount, long timestamp) {}

    /**
     * The map is concurrent, but each per-creator list is a plain ArrayList created by
     * computeIfAbsent with no lock of its own.
     */
    private final Map<String, List<SaleRecord>> creatorSales = new ConcurrentHashMap<>();
    /**
     * Counts how many sales each product had, not its revenue.
     */
    private final Map<String, Long> productSales = new ConcurrentHashMap<>();
    private final CreatorDiagnostics diagnostics;

    public RevenueManager(CreatorDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public void recordSale(String creatorId, String productId, double amount) {
        creatorSales.computeIfAbsent(creatorId, k -> new ArrayList<>())
            .add(new SaleRecord(productId, amount, System.currentTimeMillis()));
        productSales.merge(productId, 1L, Long::sum);
        diagnostics.recordSale();
        log.info("Sale recorded: creator={} product={} amount={}", creatorId, productId, amount);
    }

    public double getRevenue(String creatorId) {
        List<SaleRecord> sales = creatorSales.get(creatorId);
        // An unknown creator yields 0.0.
        return sales != null ? sales.stream().mapToDouble(SaleRecord::amount).sum() : 0.0;
    }

    public double totalPlatformRevenue() {
        return creatorSales.values().stream()
            .flatMap(Collection::stream)
            .mapToDouble(SaleRecord::amount)
            .sum();
    }

    public long getSalesByProduct(String productId) {
        return productSales.getOrDefault(productId, 0L);
    }

    public List<String> topCreators(int limit) {
        // Sorts by total revenue, highest first, and re-sums both creators' lists on every
        // comparison. A negative limit makes Stream.limit throw.
        return creatorSales.entrySet().stream()
            .sorted((a, b) -> Double.compare(
                b.getValue().stream().mapToDouble(SaleRecord::amount).sum(),
                a.getValue().stream().mapToDouble(SaleRecord::amount).sum()))
            .limit(limit)
            .map(Map.Entry::getKey)
            .collect(Collectors.toList());
    }

    public List<Double> revenueHistory(String creatorId, int days) {
        List<SaleRecord> sales = creatorSales.get(creatorId);
        if (sales == null) return List.of();
        // The window reaches back days times 24 hours from now, so days=7 gives a cutoff of now
        // minus 604800000 ms. The long literal makes the product a long, so large day counts do
        // not overflow int. The result lists individual sale amounts in recording order, not daily
        // totals.
        long cutoff = System.currentTimeMillis() - (days * 86400000L);
        return sales.stream()
            .filter(s -> s.timestamp() >= cutoff)
            .map(SaleRecord::amount)
            .collect(Collectors.toList());
    }
}
