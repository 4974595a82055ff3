/*
 * Keeps payment transactions in memory, keyed by random UUID, and moves each one through status
 * strings: pending on creation, then completed, "failed:" plus a reason, or refunded. Transactions
 * are immutable records, so each status change puts a copy in place of the old entry. Revenue is a
 * cents total that only completeTransaction raises; transactionCount counts creations, while
 * totalProcessed scans the map for settled transactions.
 */
package com.mivetix.core.payment;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class TransactionManager {

    public record Transaction(String id, String userId, String provider, double amount, String currency, String status, long createdAt) {}

    private final ConcurrentMap<String, Transaction> transactions = new ConcurrentHashMap<>();
    private final AtomicLong totalRevenue = new AtomicLong();
    private final AtomicInteger count = new AtomicInteger();

    public TransactionManager() {}

    public Transaction createTransaction(String userId, String provider, double amount, String currency) {
        String id = UUID.randomUUID().toString();
        Transaction tx = new Transaction(id, userId, provider, amount, currency, "pending", System.currentTimeMillis());
        transactions.put(id, tx);
        count.incrementAndGet();
        return tx;
    }

    public boolean completeTransaction(String transactionId) {
        Transaction tx = transactions.get(transactionId);
        // Only a pending transaction can complete, which keeps a repeated call from counting its
        // revenue twice.
        if (tx == null || !"pending".equals(tx.status())) return false;

        Transaction completed = new Transaction(tx.id(), tx.userId(), tx.provider(), tx.amount(), tx.currency(), "completed", tx.createdAt());
        transactions.put(transactionId, completed);
        // Math.round absorbs binary error: 0.29 * 100 gives 28.999..., which rounds to 29 cents.
        totalRevenue.addAndGet(Math.round(tx.amount() * 100)); // store as cents
        return true;
    }

    public void failTransaction(String transactionId, String reason) {
        Transaction tx = transactions.get(transactionId);
        if (tx == null) return;

        // Unlike completion, failing applies in any status and adds nothing to revenue; the reason
        // is folded into the status string, for example "failed:timeout".
        Transaction failed = new Transaction(tx.id(), tx.userId(), tx.provider(), tx.amount(), tx.currency(), "failed:" + reason, tx.createdAt());
        transactions.put(transactionId, failed);
    }

    public boolean markRefunded(String transactionId) {
        Transaction tx = transactions.get(transactionId);
        if (tx == null) return false;
        // Applies in any status and leaves totalRevenue as it was.
        transactions.put(transactionId, new Transaction(tx.id(), tx.userId(), tx.provider(), tx.amount(), tx.currency(), "refunded", tx.createdAt()));
        return true;
    }

    public Transaction getTransaction(String transactionId) {
        return transactions.get(transactionId);
    }

    public List<Transaction> getUserTransactions(String userId) {
        return transactions.values().stream()
            .filter(t -> t.userId().equals(userId))
            .collect(Collectors.toList());
    }

    public long totalProcessed() {
        // Pending and refunded transactions are not counted; failed ones are matched by their
        // "failed:" prefix because the reason varies.
        return transactions.values().stream()
            .filter(t -> "completed".equals(t.status()) || t.status().startsWith("failed:"))
            .count();
    }

    public double totalRevenue() {
        return totalRevenue.get() / 100.0;
    }

    public int transactionCount() {
        return count.get();
    }
}
