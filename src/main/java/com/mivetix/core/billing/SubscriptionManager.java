/*
 * Keeps subscriptions in memory under random UUID ids, with a per-user index of subscription ids
 * kept in creation order. Records are immutable, so each change reads the current record, builds a
 * copy with one or two fields changed and puts it back under the same id. Status is one of the
 * strings "active", "paused" or "cancelled", and only pause and resume check the current status
 * before changing it. Nothing is removed from either map.
 */
package com.mivetix.core.billing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class SubscriptionManager {

    private static final Logger log = LoggerFactory.getLogger(SubscriptionManager.class);

    /**
     * Status is a free-form string, and both dates are epoch milliseconds.
     */
    public record Subscription(String id, String userId, String planId, String status, long startDate, long expiryDate, boolean autoRenew) {}

    /**
     * Primary store from subscription id to the latest version of its record.
     */
    private final ConcurrentHashMap<String, Subscription> subscriptions;
    /**
     * Maps a user id to that user's subscription ids in creation order; ids are appended here and
     * never dropped.
     */
    private final ConcurrentHashMap<String, List<String>> userSubscriptions;

    public SubscriptionManager() {
        this.subscriptions = new ConcurrentHashMap<>();
        this.userSubscriptions = new ConcurrentHashMap<>();
    }

    /**
     * Returns null instead of throwing when any argument is null. paymentMethod is only checked
     * for null and is not stored on the record.
     */
    public Subscription createSubscription(String userId, String planId, String paymentMethod) {
        if (userId == null || planId == null || paymentMethod == null) {
            log.warn("Cannot create subscription with null fields");
            return null;
        }
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        // A fixed 30-day term: 30 × 86,400,000 ms = 2,592,000,000 ms added to the start time gives
        // the expiry.
        long monthMs = java.time.Duration.ofDays(30).toMillis();
        Subscription sub = new Subscription(id, userId, planId, "active", now, now + monthMs, true);
        subscriptions.put(id, sub);
        // The user's list is created on their first subscription, and each later subscription
        // appends its id.
        userSubscriptions.computeIfAbsent(userId, k -> new ArrayList<>()).add(id);
        log.debug("Created subscription {} for user {} with plan {}", id, userId, planId);
        return sub;
    }

    /**
     * Cancelling works from any status, including an already cancelled one, and turns auto-renew
     * off while keeping the original expiry date.
     */
    public boolean cancelSubscription(String subId) {
        if (subId == null) {
            return false;
        }
        Subscription existing = subscriptions.get(subId);
        if (existing == null) {
            return false;
        }
        Subscription updated = new Subscription(existing.id(), existing.userId(), existing.planId(),
                "cancelled", existing.startDate(), existing.expiryDate(), false);
        subscriptions.put(subId, updated);
        log.debug("Cancelled subscription: {}", subId);
        return true;
    }

    public boolean pauseSubscription(String subId) {
        if (subId == null) {
            return false;
        }
        Subscription existing = subscriptions.get(subId);
        // Only an "active" subscription can be paused. Dates and auto-renew carry over, so pausing
        // does not move the expiry.
        if (existing == null || !"active".equals(existing.status())) {
            return false;
        }
        Subscription updated = new Subscription(existing.id(), existing.userId(), existing.planId(),
                "paused", existing.startDate(), existing.expiryDate(), existing.autoRenew());
        subscriptions.put(subId, updated);
        log.debug("Paused subscription: {}", subId);
        return true;
    }

    public boolean resumeSubscription(String subId) {
        if (subId == null) {
            return false;
        }
        Subscription existing = subscriptions.get(subId);
        // Only a "paused" subscription can be resumed, and the expiry is not extended for the
        // paused time.
        if (existing == null || !"paused".equals(existing.status())) {
            return false;
        }
        Subscription updated = new Subscription(existing.id(), existing.userId(), existing.planId(),
                "active", existing.startDate(), existing.expiryDate(), existing.autoRenew());
        subscriptions.put(subId, updated);
        log.debug("Resumed subscription: {}", subId);
        return true;
    }

    /**
     * Swaps the plan and keeps status, dates and auto-renew, whatever the current status is.
     */
    public boolean changePlan(String subId, String newPlanId) {
        if (subId == null || newPlanId == null) {
            return false;
        }
        Subscription existing = subscriptions.get(subId);
        if (existing == null) {
            return false;
        }
        Subscription updated = new Subscription(existing.id(), existing.userId(), newPlanId,
                existing.status(), existing.startDate(), existing.expiryDate(), existing.autoRenew());
        subscriptions.put(subId, updated);
        log.debug("Changed subscription {} to plan {}", subId, newPlanId);
        return true;
    }

    /**
     * Stores the given record under its own id with no status checks and without touching the
     * per-user index.
     */
    public void updateSubscription(Subscription sub) {
        subscriptions.put(sub.id(), sub);
    }

    public Subscription getSubscription(String subId) {
        if (subId == null) {
            return null;
        }
        return subscriptions.get(subId);
    }

    /**
     * Looks up each indexed id in the main map, so the list shows each subscription's latest
     * state. An unknown user gets an empty immutable list.
     */
    public List<Subscription> getUserSubscriptions(String userId) {
        if (userId == null) {
            return List.of();
        }
        List<String> ids = userSubscriptions.get(userId);
        if (ids == null) {
            return List.of();
        }
        return ids.stream()
                .map(subscriptions::get)
                .collect(Collectors.toList());
    }

    public List<Subscription> allSubscriptions() {
        // A snapshot: later changes to the map do not show in the returned list.
        return List.copyOf(subscriptions.values());
    }

    /**
     * Counts exact "active" status only, so paused and cancelled subscriptions are excluded.
     */
    public int activeCount() {
        return (int) subscriptions.values().stream()
                .filter(s -> "active".equals(s.status()))
                .count();
    }
}
