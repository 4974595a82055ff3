package com.mivetix.core.billingservice;

/** Outcome of a purchase: whether it succeeded, its transaction id (null when none was made) and a message. */
public record TransactionResult(boolean success, String transactionId, String message) {}
