/*
 * Runs each donation operation through DonationService, SubscriptionManager and ReceiptService,
 * then keeps its own copies of the results for lookups and updates DonationDiagnostics. A donation
 * is stored, indexed by donor, given a receipt and counted. Subscriptions are mirrored locally and
 * kept in step on cancellation. Refunds and receipt lookups work only on donations created through
 * this instance.
 */
package com.mivetix.core.donations;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DonationManager {

    private static final Logger log = LoggerFactory.getLogger(DonationManager.class);

    private final Map<String, DonationRecord> donations = new ConcurrentHashMap<>();
    /**
     * Maps a donor id to donation ids in creation order; CopyOnWriteArrayList lets history reads
     * iterate while another thread appends.
     */
    private final Map<String, List<String>> userDonationHistory = new ConcurrentHashMap<>();
    private final Map<String, SubscriptionRecord> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, RefundRecord> refunds = new ConcurrentHashMap<>();
    private final Map<String, ReceiptRecord> receipts = new ConcurrentHashMap<>();
    /**
     * Maps a donation id to its receipt id, so getReceipt can reach a receipt from the donation it
     * belongs to.
     */
    private final Map<String, String> donationReceipts = new ConcurrentHashMap<>();
    private final List<CampaignRecord> campaigns = new CopyOnWriteArrayList<>();

    private final DonationService donationService;
    private final SubscriptionManager subscriptionManager;
    private final ReceiptService receiptService;
    private final DonationDiagnostics diagnostics;

    public DonationManager(DonationService donationService, SubscriptionManager subscriptionManager,
                           ReceiptService receiptService, DonationDiagnostics diagnostics) {
        this.donationService = donationService;
        this.subscriptionManager = subscriptionManager;
        this.receiptService = receiptService;
        this.diagnostics = diagnostics;
    }

    public DonationRecord createDonation(String donorId, String recipientId, double amount, String currency, boolean recurring) {
        // If the service throws, nothing below runs, so no local entry, receipt or counter is
        // created.
        DonationRecord record = donationService.createDonation(donorId, recipientId, amount, currency, recurring);
        donations.put(record.donationId(), record);
        userDonationHistory.computeIfAbsent(donorId, k -> new CopyOnWriteArrayList<>()).add(record.donationId());

        // The receipt is issued after the donation is stored and indexed, and its id is then
        // recorded both in receipts and in donationReceipts.
        ReceiptRecord receipt = receiptService.generateReceipt(record.donationId(), donorId, amount, currency);
        receipts.put(receipt.receiptId(), receipt);
        donationReceipts.put(record.donationId(), receipt.receiptId());

        diagnostics.recordDonation(amount);
        log.info("Donation processed: {} amount {} currency {}", record.donationId(), amount, currency);
        return record;
    }

    public List<DonationRecord> getDonationHistory(String userId) {
        // Returns records in creation order, or an empty list for a donor with no donations.
        return userDonationHistory.getOrDefault(userId, List.of()).stream()
                .map(donations::get)
                .toList();
    }

    public SubscriptionRecord createSubscription(String donorId, String recipientId, double amount, String currency, String interval) {
        SubscriptionRecord record = subscriptionManager.createSubscription(donorId, recipientId, amount, currency, interval);
        subscriptions.put(record.subscriptionId(), record);
        diagnostics.recordSubscription();
        log.info("Subscription created: {} interval {}", record.subscriptionId(), interval);
        return record;
    }

    public boolean cancelSubscription(String subscriptionId) {
        boolean result = subscriptionManager.cancelSubscription(subscriptionId);
        // The local copy changes only when SubscriptionManager reports a real cancellation; a
        // false result, such as for an already cancelled id, leaves it as it is.
        if (result) {
            SubscriptionRecord sub = subscriptions.get(subscriptionId);
            // A subscription that was not created through this manager has no local copy and is
            // skipped.
            if (sub != null) {
                SubscriptionRecord updated = new SubscriptionRecord(sub.subscriptionId(), sub.donorId(), sub.recipientId(),
                        sub.amount(), sub.currency(), sub.interval(), sub.createdAt(), sub.nextBilling(), false);
                subscriptions.put(subscriptionId, updated);
            }
        }
        return result;
    }

    public RefundRecord processRefund(String donationId, String reason) {
        DonationRecord donation = donations.get(donationId);
        // A donation unknown to this manager gives null, not an exception.
        if (donation == null) {
            return null;
        }
        String refundId = java.util.UUID.randomUUID().toString();
        // Refunds the full donation amount. Each call creates a separate refund with a new id, and
        // the donation's own status stays unchanged.
        RefundRecord refund = new RefundRecord(refundId, donationId, donation.amount(), reason,
                Instant.now(), "processed");
        refunds.put(refundId, refund);
        diagnostics.recordRefund();
        log.info("Refund processed for donation {} reason {}", donationId, reason);
        return refund;
    }

    public ReceiptRecord getReceipt(String donationId) {
        String receiptId = donationReceipts.get(donationId);
        if (receiptId == null) {
            return null;
        }
        return receipts.get(receiptId);
    }

    public List<CampaignRecord> getCampaigns() {
        // Returns an unmodifiable snapshot, so later campaign changes do not show in it and
        // callers cannot change the list.
        return List.copyOf(campaigns);
    }
}
