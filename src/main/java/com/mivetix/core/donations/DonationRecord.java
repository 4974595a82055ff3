/*
 * Immutable donation snapshot, created by DonationService with a UUID id and the status completed.
 */
package com.mivetix.core.donations;

import java.time.Instant;

public record DonationRecord(String donationId, String donorId, String recipientId, double amount, String currency, boolean recurring, Instant createdAt, String status) {}
