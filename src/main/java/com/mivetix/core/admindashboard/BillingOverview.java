package com.mivetix.core.admindashboard;

/** Billing overview data. */
public record BillingOverview(
    double totalRevenue,
    double pendingPayouts,
    int pendingRefunds,
    int activeSubscriptions
) {}
