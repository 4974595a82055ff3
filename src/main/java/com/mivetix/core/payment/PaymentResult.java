package com.mivetix.core.payment;

/**
 * Result of a payment transaction.
 *
 * @param success whether the payment was successful.
 * @param transactionId the transaction ID (may be null on failure).
 * @param message a human-readable result message.
 */
public record PaymentResult(boolean success, String transactionId, String message) {
}
