package com.mivetix.core.billing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Quan ly gia han tu dong — xu ly renewal, grace period.
 */
public class RenewalManager {

    private static final Logger log = LoggerFactory.getLogger(RenewalManager.class);

    private final SubscriptionManager subscriptionManager;
    private final ConcurrentHashMap<String, List<RenewalResult>> renewalHistory = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Boolean> autoRenewFlags = new ConcurrentHashMap<>();
    private long gracePeriodMs = 24 * 60 * 60 * 1000; // 1 ngay mac dinh

    /**
     * Khoi tao RenewalManager.
     *
     * @param subscriptionManager subscription manager can xu ly
     */
    public RenewalManager(SubscriptionManager subscriptionManager) {
        this.subscriptionManager = subscriptionManager;
    }

    /**
     * Xu ly gia han cho mot subscription.
     *
     * @param subId subscription ID
     * @return RenewalResult ket qua
     */
    public RenewalResult processRenewal(String subId) {
        if (subId == null) {
            return new RenewalResult(null, false, "Invalid subscription ID", 0);
        }
        SubscriptionManager.Subscription sub = subscriptionManager.getSubscription(subId);
        if (sub == null) {
            return new RenewalResult(subId, false, "Subscription not found", 0);
        }
        if (!"active".equals(sub.status())) {
            return new RenewalResult(subId, false, "Subscription not active", sub.expiryDate());
        }

        Boolean autoRenew = autoRenewFlags.get(subId);
        if (Boolean.FALSE.equals(autoRenew)) {
            // Auto-renew bi tat — huy dang ky
            subscriptionManager.cancelSubscription(subId);
            return new RenewalResult(subId, false, "Auto-renew disabled", sub.expiryDate());
        }

        // Tinh ngay gia han tiep theo
        long now = System.currentTimeMillis();
        long nextRenewal = now + 30L * 24 * 60 * 60 * 1000; // 30 ngay
        SubscriptionManager.Subscription renewed = new SubscriptionManager.Subscription(
                sub.id(), sub.userId(), sub.planId(), "active",
                sub.startDate(), nextRenewal, true);
        subscriptionManager.updateSubscription(renewed);

        RenewalResult result = new RenewalResult(subId, true, "Renewed successfully", nextRenewal);
        renewalHistory.computeIfAbsent(subId, k -> new CopyOnWriteArrayList<>()).add(result);
        autoRenewFlags.put(subId, true);

        log.debug("Processed renewal for subscription: {}", subId);
        return result;
    }

    /**
     * Xu ly tat ca gia han qua han.
     *
     * @return so luong da xu ly
     */
    public int processAllDueRenewals() {
        List<String> due = getDueRenewals();
        int count = 0;
        for (String subId : due) {
            RenewalResult result = processRenewal(subId);
            if (result.success()) {
                count++;
            }
        }
        log.debug("Processed {} renewals", count);
        return count;
    }

    /**
     * Lay danh sach subscription can gia han.
     *
     * @return danh sach sub ID
     */
    public List<String> getDueRenewals() {
        long now = System.currentTimeMillis();
        return subscriptionManager.allSubscriptions().stream()
                .filter(s -> "active".equals(s.status()) && s.expiryDate() <= now + gracePeriodMs)
                .filter(s -> !Boolean.FALSE.equals(autoRenewFlags.get(s.id())))
                .map(SubscriptionManager.Subscription::id)
                .toList();
    }

    /**
     * Lay lich su gia han.
     *
     * @param subId subscription ID
     * @return danh sach RenewalResult
     */
    public List<RenewalResult> getRenewalHistory(String subId) {
        if (subId == null) {
            return List.of();
        }
        List<RenewalResult> history = renewalHistory.get(subId);
        return history != null ? new ArrayList<>(history) : List.of();
    }

    /**
     * Dat thoi gian gia han them.
     *
     * @param periodMs thoi gian ms
     */
    public void setGracePeriod(long periodMs) {
        this.gracePeriodMs = periodMs;
        log.debug("Grace period set to {}ms", periodMs);
    }

    /**
     * Tat gia han tu dong cho subscription.
     *
     * @param subId subscription ID
     */
    public void cancelAutoRenew(String subId) {
        if (subId != null) {
            autoRenewFlags.put(subId, false);
            log.debug("Auto-renew cancelled for: {}", subId);
        }
    }

    /**
     * Bat gia han tu dong cho subscription.
     *
     * @param subId subscription ID
     */
    public void enableAutoRenew(String subId) {
        if (subId != null) {
            autoRenewFlags.put(subId, true);
            log.debug("Auto-renew enabled for: {}", subId);
        }
    }

    /**
     * Ket qua gia han.
     */
    public record RenewalResult(String subId, boolean success, String message, long nextRenewal) {
    }
}
