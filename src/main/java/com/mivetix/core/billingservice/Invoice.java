package com.mivetix.core.billingservice;

/** Invoice for one purchase transaction; status is "pending", "paid" or "failed". */
public record Invoice(String id, String userId, String transactionId, double amount, String currency,
                      String status, long createdAt) {}
