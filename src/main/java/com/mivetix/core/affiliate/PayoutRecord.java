/*
 * Immutable record of one affiliate payout: amount, status, request and completion times, and a
 * reference.
 */
package com.mivetix.core.affiliate;

import java.time.Instant;

public record PayoutRecord(
        String payoutId,
        String affiliateId,
        double amount,
        String status,
        Instant requestedAt,
        Instant completedAt,
        String reference) {
}
