/*
 * Immutable affiliate balance snapshot; AffiliateManager replaces it whenever earnings or pending
 * balance change.
 */
package com.mivetix.core.affiliate;

import java.time.Instant;

public record AffiliateAccount(
        String affiliateId,
        String userId,
        String paymentEmail,
        Instant registeredAt,
        boolean active,
        double totalEarned,
        double pendingBalance) {
}
