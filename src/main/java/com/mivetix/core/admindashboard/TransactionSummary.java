package com.mivetix.core.admindashboard;

/** Transaction summary for billing views. */
public record TransactionSummary(
    String transactionId,
    String userId,
    double amount,
    String status,
    long timestamp
) {}
