/*
 * Outcome of a transaction: whether it succeeded, its id and a message.
 */
package com.mivetix.core.billingservice;

public record TransactionResult(boolean success, String transactionId, String message) {}
