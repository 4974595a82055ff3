/*
 * Records refund requests under random UUID ids, indexes them by transaction id, and keeps a
 * running total of processed amounts. A refund is first requested as "pending" and then processed
 * once to "processed". Only that step adds its amount to the total.
 */
package com.mivetix.core.billingservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.DoubleAdder;

public class RefundProcessor {

    private static final Logger log = LoggerFactory.getLogger(RefundProcessor.class);

    private final Map<String, RefundRecord> refunds;
    private final Map<String, List<String>> transactionRefunds;
    /**
     * Sum of processed refund amounts only, built up across threads.
     */
    private final DoubleAdder totalRefunded;

    public RefundProcessor() {
        this.refunds = new ConcurrentHashMap<>();
        this.transactionRefunds = new ConcurrentHashMap<>();
        this.totalRefunded = new DoubleAdder();
    }

    /**
     * Each call creates a new record, so one transaction can collect several refunds. A null
     * reason is stored as an empty string, and the amount is not checked.
     */
    public RefundRecord requestRefund(String transactionId, double amount, String reason) {
        if (transactionId == null) {
            log.warn("Cannot request refund with null transactionId");
            return null;
        }
        String id = UUID.randomUUID().toString();
        long now = Instant.now().toEpochMilli();
        String reasonStr = (reason != null) ? reason : "";
        RefundRecord record = new RefundRecord(id, transactionId, amount, reasonStr, "pending", now);
        refunds.put(id, record);
        transactionRefunds.computeIfAbsent(transactionId, k -> new ArrayList<>()).add(id);
        log.info("Refund requested {} for transaction {}", id, transactionId);
        return record;
    }

    public boolean processRefund(String refundId) {
        if (refundId == null) {
            return false;
        }
        RefundRecord record = refunds.get(refundId);
        if (record == null) {
            return false;
        }
        // Only a pending refund can be processed, so repeating the call returns false and the
        // amount is not counted twice.
        if (!"pending".equals(record.status())) {
            return false;
        }
        double amount = record.amount();
        RefundRecord updated = new RefundRecord(record.id(), record.transactionId(),
                amount, record.reason(), "processed", record.createdAt());
        refunds.put(refundId, updated);
        totalRefunded.add(amount);
        log.info("Refund {} processed for amount {}", refundId, amount);
        return true;
    }

    public RefundRecord getRefund(String refundId) {
        if (refundId == null) {
            return null;
        }
        return refunds.get(refundId);
    }

    /**
     * Refund ids with no stored record are skipped, and the result is an immutable copy in request
     * order.
     */
    public List<RefundRecord> getTransactionRefunds(String transactionId) {
        if (transactionId == null) {
            return List.of();
        }
        List<String> ids = transactionRefunds.get(transactionId);
        if (ids == null) {
            return List.of();
        }
        ArrayList<RefundRecord> result = new ArrayList<>();
        for (String id : ids) {
            RefundRecord r = refunds.get(id);
            if (r != null) {
                result.add(r);
            }
        }
        return List.copyOf(result);
    }

    public double totalRefunded() {
        return totalRefunded.sum();
    }
}
