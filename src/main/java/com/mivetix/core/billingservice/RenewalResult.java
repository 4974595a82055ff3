/*
 * Outcome of one renewal attempt with its next renewal time. subId must be non-null, and a null
 * message becomes an empty string.
 */
package com.mivetix.core.billingservice;

public record RenewalResult(
        String subId,
        boolean success,
        String message,
        long nextRenewal
) {
    public RenewalResult {
        if (subId == null) {
            throw new IllegalArgumentException("subId must not be null");
        }
        if (message == null) {
            message = "";
        }
    }
}
