/*
 * Immutable refund entry. id, transactionId and status must be non-null, or the compact
 * constructor throws IllegalArgumentException. A null reason is stored as an empty string.
 */
package com.mivetix.core.billingservice;

public record RefundRecord(
        String id,
        String transactionId,
        double amount,
        String reason,
        String status,
        long createdAt
) {
    public RefundRecord {
        if (id == null) {
            throw new IllegalArgumentException("id must not be null");
        }
        if (transactionId == null) {
            throw new IllegalArgumentException("transactionId must not be null");
        }
        if (reason == null) {
            reason = "";
        }
        if (status == null) {
            throw new IllegalArgumentException("status must not be null");
        }
    }
}
