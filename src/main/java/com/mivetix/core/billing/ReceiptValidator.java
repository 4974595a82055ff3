package com.mivetix.core.billing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Xac minh receipt.
 */
public class ReceiptValidator {

    private static final Logger log = LoggerFactory.getLogger(ReceiptValidator.class);

    private final ConcurrentHashMap<String, String> receiptStore = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Boolean> invalidatedReceipts = new ConcurrentHashMap<>();

    /**
     * Xac minh receipt.
     *
     * @param receiptData du lieu receipt
     * @param source nguon receipt
     * @return ReceiptValidation ket qua
     */
    public ReceiptValidation validate(String receiptData, String source) {
        if (receiptData == null || source == null) {
            return new ReceiptValidation(false, null, "Receipt data and source required");
        }
        if (invalidatedReceipts.containsKey(receiptData)) {
            return new ReceiptValidation(false, null, "Receipt has been invalidated");
        }

        // Chi kiem tra do dai toi thieu cua receipt
        if (receiptData.length() < 10) {
            return new ReceiptValidation(false, null, "Invalid receipt format");
        }

        String transactionId = UUID.randomUUID().toString();
        log.debug("Receipt validated from source {}: transaction {}", source, transactionId);
        return new ReceiptValidation(true, transactionId, "Receipt validated successfully");
    }

    /**
     * Luu receipt da xac minh.
     *
     * @param transactionId transaction ID
     * @param receiptData du lieu receipt
     */
    public void storeReceipt(String transactionId, String receiptData) {
        if (transactionId == null || receiptData == null) {
            log.warn("Cannot store receipt with null fields");
            return;
        }
        receiptStore.put(transactionId, receiptData);
        log.debug("Receipt stored for transaction: {}", transactionId);
    }

    /**
     * Lay receipt theo transaction ID.
     *
     * @param transactionId transaction ID
     * @return receipt data hoac null
     */
    public String getReceipt(String transactionId) {
        if (transactionId == null) {
            return null;
        }
        return receiptStore.get(transactionId);
    }

    /**
     * Vo hieu hoa receipt.
     *
     * @param transactionId transaction ID
     */
    public void invalidateReceipt(String transactionId) {
        if (transactionId == null) {
            return;
        }
        invalidatedReceipts.put(transactionId, true);
        String receiptData = receiptStore.remove(transactionId);
        // validate() tra cuu theo du lieu receipt
        if (receiptData != null) {
            invalidatedReceipts.put(receiptData, true);
        }
        log.debug("Receipt invalidated: {}", transactionId);
    }

    /**
     * Ket qua xac minh receipt.
     */
    public record ReceiptValidation(boolean valid, String transactionId, String message) {
    }
}
