package com.mivetix.core.billingservice;

import com.mivetix.core.billing.SubscriptionManager;

/**
 * Subscriptions of the billing service, kept by the billing package's {@link SubscriptionManager}.
 */
public class SubscriptionStore extends SubscriptionManager {

    /** Sets the status of subscription {@code subId}; false if it is unknown. */
    public boolean updateStatus(String subId, String status) {
        Subscription sub = getSubscription(subId);
        if (sub == null) return false;
        updateSubscription(new Subscription(sub.id(), sub.userId(), sub.planId(), status,
                sub.startDate(), sub.expiryDate(), sub.autoRenew()));
        return true;
    }
}
