/*
 * Immutable subscription state; cancelling or renewing replaces the whole record with a copy that
 * differs only in active or nextBilling.
 */
package com.mivetix.core.donations;

import java.time.Instant;

public record SubscriptionRecord(String subscriptionId, String donorId, String recipientId, double amount, String currency, String interval, Instant createdAt, Instant nextBilling, boolean active) {}
