/*
 * Immutable purchase line with amount as double and date as text.
 */
package com.mivetix.core.webdashboard;

public record PurchaseRecord(String transactionId, String itemName, double amount, String date) {}
