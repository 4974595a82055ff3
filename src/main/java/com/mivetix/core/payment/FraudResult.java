package com.mivetix.core.payment;

/**
 * Result of a fraud check.
 *
 * @param flagged whether the transaction was flagged.
 * @param riskScore the risk score (0-100).
 * @param reason the reason for the result.
 */
public record FraudResult(boolean flagged, int riskScore, String reason) {
}
