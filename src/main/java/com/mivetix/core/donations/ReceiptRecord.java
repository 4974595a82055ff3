/*
 * Immutable receipt data, created by ReceiptService with a UUID id and a URL ending in that id.
 */
package com.mivetix.core.donations;

import java.time.Instant;

public record ReceiptRecord(String receiptId, String donationId, String donorEmail, double amount, String currency, Instant issuedAt, String receiptUrl) {}
