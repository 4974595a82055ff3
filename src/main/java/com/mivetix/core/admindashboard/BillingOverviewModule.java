/*
 * Holds transactions, refunds and subscription stats supplied from outside, and computes billing
 * figures by scanning them on each request. Transactions sit in an append-only copy-on-write list.
 * Refunds live in a map keyed by refund id: adding a refund with an existing id replaces it, and
 * approval swaps in a new record with status APPROVED. Revenue windows are rolling spans counted
 * back from the current clock, not calendar periods.
 */
package com.mivetix.core.admindashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Manages billing data access: revenue summaries, transaction lookups,
 * refund workflows, and subscription analytics.
 */
public class BillingOverviewModule {

    private static final Logger log = LoggerFactory.getLogger(BillingOverviewModule.class);

    private final List<TransactionSummary> transactions = new CopyOnWriteArrayList<>();
    private final Map<String, RefundSummary> refunds = new ConcurrentHashMap<>();
    /**
     * Replaced as a whole by setSubscriptionStats; starts with all counts at zero.
     */
    private SubscriptionStats subscriptionStats = new SubscriptionStats(0, 0, 0, 0);

    public void addTransaction(TransactionSummary transaction) {
        transactions.add(transaction);
    }

    public void addRefund(RefundSummary refund) {
        refunds.put(refund.refundId(), refund);
    }

    public void setSubscriptionStats(SubscriptionStats stats) {
        this.subscriptionStats = stats;
    }

    /**
     * Example: a transaction of 10 that is three days old adds to thisWeek, thisMonth and total
     * but not today. The comparisons are strict, so one exactly 86,400,000 ms old is left out of
     * today. A future timestamp gives a negative age and counts in every window.
     */
    public RevenueSummary getRevenueSummary() {
        double today = 0, thisWeek = 0, thisMonth = 0, total = 0;
        long now = System.currentTimeMillis();
        long dayMs = 86400000L;
        long weekMs = 604800000L;
        // A fixed 30 days, 2,592,000,000 ms; the product is computed as a long because dayMs is
        // long.
        long monthMs = 30 * dayMs;

        for (TransactionSummary t : transactions) {
            total += t.amount();
            if (now - t.timestamp() < dayMs) today += t.amount();
            if (now - t.timestamp() < weekMs) thisWeek += t.amount();
            if (now - t.timestamp() < monthMs) thisMonth += t.amount();
        }
        return new RevenueSummary(today, thisWeek, thisMonth, total);
    }

    /**
     * Sorts newest first over a snapshot of the list; a negative limit makes Stream.limit throw
     * IllegalArgumentException.
     */
    public List<TransactionSummary> getRecentTransactions(int limit) {
        return transactions.stream()
            .sorted(Comparator.comparingLong(TransactionSummary::timestamp).reversed())
            .limit(limit)
            .collect(Collectors.toList());
    }

    public List<RefundSummary> getPendingRefunds() {
        return refunds.values().stream()
            .filter(r -> "PENDING".equals(r.status()))
            .collect(Collectors.toList());
    }

    /**
     * Approves whatever the current status; returns false only for an unknown refund id.
     */
    public boolean approveRefund(String refundId) {
        RefundSummary existing = refunds.get(refundId);
        if (existing != null) {
            refunds.put(refundId, new RefundSummary(refundId, existing.transactionId(),
                existing.amount(), existing.reason(), "APPROVED"));
            log.info("Refund {} approved", refundId);
            return true;
        }
        return false;
    }

    public SubscriptionStats getSubscriptionStats() { return subscriptionStats; }

    /**
     * Sums every transaction regardless of status; an empty list gives 0.0.
     */
    public double getTotalRevenue() {
        return transactions.stream().mapToDouble(TransactionSummary::amount).sum();
    }

    public int getPendingRefundCount() {
        return (int) refunds.values().stream().filter(r -> "PENDING".equals(r.status())).count();
    }
}
