/*
 * Issues receipts with a random UUID id and a URL built from that id. Receipts are kept in memory
 * by receipt id, and each donation id is mapped to its latest receipt id for lookups.
 */
package com.mivetix.core.donations;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReceiptService {

    private static final Logger log = LoggerFactory.getLogger(ReceiptService.class);

    private final Map<String, ReceiptRecord> receipts = new ConcurrentHashMap<>();
    private final Map<String, String> donationReceipts = new ConcurrentHashMap<>();

    public ReceiptRecord generateReceipt(String donationId, String donorEmail, double amount, String currency) {
        String receiptId = java.util.UUID.randomUUID().toString();
        String receiptUrl = "https://donations.example/receipts/" + receiptId;
        ReceiptRecord record = new ReceiptRecord(receiptId, donationId, donorEmail, amount, currency, Instant.now(), receiptUrl);
        receipts.put(receiptId, record);
        // A second receipt for the same donation replaces this mapping; the older receipt can then
        // be reached only by its own id.
        donationReceipts.put(donationId, receiptId);
        log.info("Receipt {} generated for donation {}", receiptId, donationId);
        return record;
    }

    public ReceiptRecord getReceipt(String receiptId) {
        return receipts.get(receiptId);
    }

    /**
     * Two-step lookup that returns null when the donation has no receipt.
     */
    public ReceiptRecord getDonationReceipt(String donationId) {
        String receiptId = donationReceipts.get(donationId);
        if (receiptId == null) {
            return null;
        }
        return receipts.get(receiptId);
    }

    /**
     * Only looks the receipt up and logs it; it returns false for an unknown id and true
     * otherwise.
     */
    public boolean sendReceiptEmail(String receiptId) {
        ReceiptRecord receipt = receipts.get(receiptId);
        if (receipt == null) {
            return false;
        }
        log.info("Receipt {} emailed to {}", receiptId, receipt.donorEmail());
        return true;
    }
}
