package com.mivetix.core.marketplaceservice;

public record PurchaseResult(boolean success, String transactionId, String message) {
}
