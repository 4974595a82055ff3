/*
 * Immutable plan, status and expiry time in epoch milliseconds.
 */
package com.mivetix.core.webdashboard;

public record SubscriptionInfo(String plan, String status, long expiryDate) {}
