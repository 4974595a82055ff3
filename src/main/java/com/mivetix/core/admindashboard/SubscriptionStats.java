package com.mivetix.core.admindashboard;

/** Subscription statistics. */
public record SubscriptionStats(
    int active,
    int cancelled,
    int expired,
    int pastDue
) {}
