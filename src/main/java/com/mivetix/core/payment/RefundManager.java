/*
 * Tracks refunds in memory in two steps: requestRefund stores a pending record under a random
 * UUID, and processRefund moves it to processed and adds its amount to a running total. Records
 * are immutable, so a status change replaces the map entry with a copy. The total is kept as whole
 * cents in an AtomicLong, which avoids floating-point drift as amounts add up.
 */
package com.mivetix.core.payment;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class RefundManager {

    public record RefundResult(boolean success, String refundId, String message) {}

    public record RefundRecord(String id, String transactionId, double amount, String reason, String status, long createdAt) {}

    private final ConcurrentMap<String, RefundRecord> refunds = new ConcurrentHashMap<>();
    private final AtomicLong totalRefunded = new AtomicLong();
    /**
     * Counts requests rather than processed refunds, and nothing decrements it.
     */
    private final AtomicInteger count = new AtomicInteger();

    public RefundManager() {}

    public RefundResult requestRefund(String transactionId, double amount, String reason) {
        // amount is not checked, so zero or negative amounts are stored as given.
        if (transactionId == null || reason == null) return new RefundResult(false, null, "Invalid parameters");

        String refundId = UUID.randomUUID().toString();
        RefundRecord record = new RefundRecord(
            refundId,
            transactionId,
            amount,
            reason,
            "pending",
            System.currentTimeMillis()
        );
        refunds.put(refundId, record);
        count.incrementAndGet();
        return new RefundResult(true, refundId, "Refund requested");
    }

    public boolean processRefund(String refundId) {
        if (refundId == null) return false;

        RefundRecord record = refunds.get(refundId);
        // Only pending refunds move on, so a second call for the same id returns false and adds
        // nothing to the total.
        if (record == null || !"pending".equals(record.status())) return false;

        // Update to processed status
        RefundRecord processed = new RefundRecord(
            record.id(),
            record.transactionId(),
            record.amount(),
            record.reason(),
            "processed",
            record.createdAt()
        );
        refunds.put(refundId, processed);

        // Example: 19.99 * 100 is 1998.999..., which Math.round turns into 1999 cents;
        // totalRefunded then reports 19.99.
        totalRefunded.addAndGet(Math.round(record.amount() * 100));
        return true;
    }

    public RefundRecord getRefund(String refundId) {
        if (refundId == null) return null;
        return refunds.get(refundId);
    }

    public List<RefundRecord> getTransactionRefunds(String transactionId) {
        // requestRefund rejects null transaction ids, so stored records never hold one; a null
        // argument matches nothing and gives an empty list.
        return refunds.values().stream()
            .filter(r -> r.transactionId().equals(transactionId))
            .collect(Collectors.toList());
    }

    public double totalRefunded() {
        return totalRefunded.get() / 100.0;
    }

    public int refundCount() {
        return count.get();
    }
}
