/*
 * Immutable refund data; DonationManager fills it with the full donation amount and the status
 * processed.
 */
package com.mivetix.core.donations;

import java.time.Instant;

public record RefundRecord(String refundId, String donationId, double amount, String reason, Instant processedAt, String status) {}
