package com.mivetix.core.admindashboard;

/** Refund request summary. */
public record RefundSummary(
    String refundId,
    String transactionId,
    double amount,
    String reason,
    String status
) {}
