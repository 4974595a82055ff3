/*
 * Purchase result; on failure transactionId is null and itemId echoes input.
 */
package com.mivetix.core.ioscompanion;

public record PurchaseReceipt(boolean success, String transactionId, String itemId) {
}
