package com.mivetix.core.affiliate;

import java.time.Instant;

/** A payout requested by an affiliate; completedAt and reference stay null until it is paid. */
public record PayoutRecord(
        String payoutId,
        String affiliateId,
        double amount,
        String status,
        Instant requestedAt,
        Instant completedAt,
        String reference) {
}
