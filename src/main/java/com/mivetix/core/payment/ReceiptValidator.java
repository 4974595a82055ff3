/*
 * Checks receipt strings for presence, derives a transaction id from their content, and keeps
 * receipts in a concurrent map keyed by transaction id. validate and storeReceipt are independent:
 * validating does not store anything, so callers store explicitly and later read back with
 * getReceipt or receiptExists.
 */
package com.mivetix.core.payment;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ReceiptValidator {

    public record ReceiptCheck(boolean valid, String transactionId, String message) {}

    private final ConcurrentMap<String, String> receipts = new ConcurrentHashMap<>();

    public ReceiptCheck validate(String receiptData, String provider) {
        // The null checks come before isBlank, so a null receipt gets a result instead of a
        // NullPointerException; provider is only checked for null.
        if (receiptData == null || provider == null) return new ReceiptCheck(false, null, "Invalid input");
        if (receiptData.isBlank()) return new ReceiptCheck(false, null, "Empty receipt data");

        // The id depends only on the receipt text, so the same receipt always yields the same id.
        String txId = extractTransactionId(receiptData);
        return new ReceiptCheck(true, txId, "Receipt validated");
    }

    public boolean verifySignature(String receiptData, String signature) {
        if (receiptData == null || signature == null) return false;

        // Only a minimum-length check on the signature, no cryptographic verification
        return signature.length() >= 8;
    }

    public void storeReceipt(String transactionId, String receiptData) {
        if (transactionId == null || receiptData == null) return;
        receipts.put(transactionId, receiptData);
    }

    public String getReceipt(String transactionId) {
        if (transactionId == null) return null;
        return receipts.get(transactionId);
    }

    public boolean receiptExists(String transactionId) {
        return transactionId != null && receipts.containsKey(transactionId);
    }

    private String extractTransactionId(String receiptData) {
        // Derived from the hash of the receipt data
        int hash = receiptData.hashCode();
        return "tx-" + Math.abs(hash);
    }
}
