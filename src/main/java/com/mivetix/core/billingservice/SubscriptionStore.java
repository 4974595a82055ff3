/*
 * Adds status updates to the subscription manager: the subscription is rebuilt with only its
 * status changed and stored back, and an unknown id returns false.
 */
package com.mivetix.core.billingservice;

import com.mivetix.core.billing.SubscriptionManager;

public class SubscriptionStore extends SubscriptionManager {

    public boolean updateStatus(String subId, String status) {
        Subscription sub = getSubscription(subId);
        if (sub == null) return false;
        updateSubscription(new Subscription(sub.id(), sub.userId(), sub.planId(), status,
                sub.startDate(), sub.expiryDate(), sub.autoRenew()));
        return true;
    }
}
