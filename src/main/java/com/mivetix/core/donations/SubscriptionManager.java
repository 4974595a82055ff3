/*
 * Keeps subscriptions in memory, keyed by a random UUID id and indexed per donor, and changes them
 * by replacing whole records. Creation sets the first billing date from the interval, cancellation
 * sets active to false, and processRenewals pushes overdue active subscriptions forward. Interval
 * names map to fixed day counts (weekly 7, monthly 30, yearly 365), and any other string counts as
 * 30.
 */
package com.mivetix.core.donations;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionManager {

    private static final Logger log = LoggerFactory.getLogger(SubscriptionManager.class);

    private final Map<String, SubscriptionRecord> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, List<String>> userSubscriptions = new ConcurrentHashMap<>();

    public SubscriptionRecord createSubscription(String donorId, String recipientId, double amount, String currency, String interval) {
        String subscriptionId = java.util.UUID.randomUUID().toString();
        // A switch on a String throws NullPointerException for a null interval. An unrecognised
        // name such as daily falls to the default and bills in 30 days.
        Instant nextBilling = switch (interval) {
            case "weekly" -> Instant.now().plus(7, ChronoUnit.DAYS);
            case "monthly" -> Instant.now().plus(30, ChronoUnit.DAYS);
            case "yearly" -> Instant.now().plus(365, ChronoUnit.DAYS);
            default -> Instant.now().plus(30, ChronoUnit.DAYS);
        };

        // createdAt calls Instant.now() again, so it can be slightly later than the instant used
        // for nextBilling.
        SubscriptionRecord record = new SubscriptionRecord(subscriptionId, donorId, recipientId, amount, currency, interval, Instant.now(), nextBilling, true);
        subscriptions.put(subscriptionId, record);
        userSubscriptions.computeIfAbsent(donorId, k -> new CopyOnWriteArrayList<>()).add(subscriptionId);
        log.info("Subscription {} created for donor {} interval {}", subscriptionId, donorId, interval);
        return record;
    }

    public boolean cancelSubscription(String subscriptionId) {
        SubscriptionRecord existing = subscriptions.get(subscriptionId);
        // Only an active subscription can be cancelled. A second cancel or an unknown id returns
        // false and leaves the map untouched.
        if (existing != null && existing.active()) {
            SubscriptionRecord updated = new SubscriptionRecord(existing.subscriptionId(), existing.donorId(), existing.recipientId(),
                    existing.amount(), existing.currency(), existing.interval(), existing.createdAt(), existing.nextBilling(), false);
            subscriptions.put(subscriptionId, updated);
            log.info("Subscription {} cancelled", subscriptionId);
            return true;
        }
        return false;
    }

    public SubscriptionRecord getSubscription(String subscriptionId) {
        return subscriptions.get(subscriptionId);
    }

    public List<SubscriptionRecord> getUserSubscriptions(String donorId) {
        return userSubscriptions.getOrDefault(donorId, List.of()).stream()
                .map(subscriptions::get)
                .toList();
    }

    public List<String> processRenewals() {
        List<String> renewed = new ArrayList<>();
        Instant now = Instant.now();
        for (SubscriptionRecord sub : subscriptions.values()) {
            // isBefore is strict, so a billing time equal to now waits for the next pass, and
            // cancelled subscriptions are never renewed.
            if (sub.active() && sub.nextBilling().isBefore(now)) {
                // The next date counts from now, not from the missed date: a weekly plan three
                // days overdue gets now plus 7 days, not plus 4.
                Instant next = switch (sub.interval()) {
                    case "weekly" -> now.plus(7, ChronoUnit.DAYS);
                    case "monthly" -> now.plus(30, ChronoUnit.DAYS);
                    case "yearly" -> now.plus(365, ChronoUnit.DAYS);
                    default -> now.plus(30, ChronoUnit.DAYS);
                };
                SubscriptionRecord updated = new SubscriptionRecord(sub.subscriptionId(), sub.donorId(), sub.recipientId(),
                        sub.amount(), sub.currency(), sub.interval(), sub.createdAt(), next, true);
                // ConcurrentHashMap allows replacing an existing key's value while iterating
                // values(), and its iterators do not throw ConcurrentModificationException.
                subscriptions.put(sub.subscriptionId(), updated);
                renewed.add(sub.subscriptionId());
                log.info("Subscription {} renewed, next billing {}", sub.subscriptionId(), next);
            }
        }
        return renewed;
    }
}
