package com.mivetix.core.payment;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Detects fraudulent transactions using configurable rules.
 */
public class FraudDetectionManager {

    private final ConcurrentMap<String, String> flaggedTransactions = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, FraudRule> rules = new ConcurrentHashMap<>();
    private final AtomicInteger flagCount = new AtomicInteger();

    private record FraudRule(String name, String condition, int score) {
    }

    /**
     * Checks a transaction for fraud.
     *
     * @param transactionId the transaction ID.
     * @param amount the transaction amount.
     * @param userId the user ID.
     * @return the fraud check result.
     */
    public FraudResult checkTransaction(String transactionId, double amount, String userId) {
        if (transactionId == null || userId == null) {
            return new FraudResult(true, 100, "Invalid parameters");
        }

        if (flaggedTransactions.containsKey(transactionId)) {
            String reason = flaggedTransactions.get(transactionId);
            return new FraudResult(true, 80, reason);
        }

        int score = 0;
        for (FraudRule rule : rules.values()) {
            if (evaluateRule(rule, amount)) {
                score += rule.score();
            }
        }

        boolean flagged = score > 50;
        if (flagged) {
            flaggedTransactions.put(transactionId, "Flagged by rules (score=" + score + ")");
            flagCount.incrementAndGet();
        }

        return new FraudResult(flagged, Math.min(score, 100), flagged
                ? "Flagged by fraud detection" : "No issues detected");
    }

    /**
     * Manually flags a transaction.
     *
     * @param transactionId the transaction ID.
     * @param reason the reason for flagging.
     */
    public void flagTransaction(String transactionId, String reason) {
        if (transactionId != null && reason != null) {
            flaggedTransactions.put(transactionId, reason);
            flagCount.incrementAndGet();
        }
    }

    /**
     * Returns all flagged transaction IDs.
     *
     * @return an unmodifiable list of flagged transaction IDs.
     */
    public List<String> getFlaggedTransactions() {
        return List.copyOf(flaggedTransactions.keySet());
    }

    /**
     * Resolves a flagged transaction.
     *
     * @param transactionId the transaction ID.
     */
    public void resolveFlag(String transactionId) {
        if (transactionId != null) {
            flaggedTransactions.remove(transactionId);
        }
    }

    /**
     * Adds a fraud detection rule.
     *
     * @param name the rule name.
     * @param condition the condition (e.g. "high-amount").
     * @param score the risk score contribution.
     */
    public void addRule(String name, String condition, int score) {
        if (name != null && condition != null) {
            rules.put(name, new FraudRule(name, condition, score));
        }
    }

    /**
     * Returns the total number of flagged transactions.
     *
     * @return the flag count.
     */
    public int flaggedCount() {
        return flagCount.get();
    }

    private boolean evaluateRule(FraudRule rule, double amount) {
        return amount > 1000.0 || "high-amount".equals(rule.condition());
    }
}
