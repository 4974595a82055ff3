/*
 * Tracks payout requests in a concurrent map keyed by a random UUID. Each payout moves from status
 * "pending" to "completed" through processPayout. Records are immutable, so each transition stores
 * a replacement record. Totals and per-creator lists are computed by scanning every payout on each
 * call, and requestPayout checks only that the amount is positive.
 */
package com.mivetix.core.creator;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class PayoutManager {

    public record Payout(String id, String creatorId, double amount, String status, long requestedAt) {}
    public record PayoutResult(boolean success, String payoutId, String message) {}

    private static final Logger log = LoggerFactory.getLogger(PayoutManager.class);
    private final Map<String, Payout> payouts = new ConcurrentHashMap<>();
    private final CreatorDiagnostics diagnostics;

    public PayoutManager(CreatorDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public PayoutResult requestPayout(String creatorId, double amount) {
        if (amount <= 0) {
            // Zero or negative amounts fail and return an empty payout id.
            return new PayoutResult(false, "", "Amount must be positive");
        }
        String id = UUID.randomUUID().toString();
        Payout payout = new Payout(id, creatorId, amount, "pending", System.currentTimeMillis());
        // Requests are not counted in diagnostics; only processed payouts are.
        payouts.put(id, payout);
        log.info("Payout requested: {} for {}", id, creatorId);
        return new PayoutResult(true, id, "Payout requested successfully");
    }

    public boolean processPayout(String payoutId) {
        Payout p = payouts.get(payoutId);
        // Only pending payouts can be processed. A second call on the same id returns false, so
        // each payout is counted once.
        if (p == null || !"pending".equals(p.status())) return false;
        payouts.put(payoutId, new Payout(p.id(), p.creatorId(), p.amount(), "completed", p.requestedAt()));
        diagnostics.recordPayout();
        log.info("Payout processed: {}", payoutId);
        return true;
    }

    public List<Payout> getPendingPayouts(String creatorId) {
        return payouts.values().stream()
            .filter(p -> p.creatorId().equals(creatorId) && "pending".equals(p.status()))
            .collect(Collectors.toList());
    }

    public List<Payout> getHistory(String creatorId) {
        return payouts.values().stream()
            .filter(p -> p.creatorId().equals(creatorId))
            .collect(Collectors.toList());
    }

    public double totalPendingAmount() {
        // Sums across all creators, so pending payouts of 10.0 and 2.5 give 12.5.
        return payouts.values().stream()
            .filter(p -> "pending".equals(p.status()))
            .mapToDouble(Payout::amount)
            .sum();
    }

    public double totalPaidAmount() {
        return payouts.values().stream()
            .filter(p -> "completed".equals(p.status()))
            .mapToDouble(Payout::amount)
            .sum();
    }
}
