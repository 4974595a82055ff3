/*
 * Tests the donation manager and the services it works with: one-off and recurring donations with
 * history, receipts, subscriptions with billing intervals, refunds, campaigns and totals. The
 * manager and services are shared across tests, so each test uses its own user id and compares
 * totals against values read before its calls.
 */
package com.mivetix.core.donations;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DonationManagerTest {

    private static DonationManager donations;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        donations = Hero.services().resolve(DonationManager.class);
    }

    @Test
    void donateKeepsRecurringAndHistory() {
        // Donations complete at once and keep the recurring flag they were given.
        DonationRecord recurring = donations.createDonation("dn-u1", "dn-streamer", 5.0, "USD", true);
        DonationRecord once = donations.createDonation("dn-u1", "dn-streamer", 2.0, "USD", false);
        assertEquals("completed", recurring.status());
        assertTrue(recurring.recurring());
        assertFalse(once.recurring());
        // History lists a user's donations in creation order; an unknown user gets an empty list.
        assertEquals(List.of(recurring, once), donations.getDonationHistory("dn-u1"));
        assertEquals(List.of(), donations.getDonationHistory("dn-nobody"));
    }

    @Test
    void receiptsAreMadeAndSent() {
        ReceiptService receipts = Hero.services().resolve(ReceiptService.class);
        DonationRecord d = donations.createDonation("dn-u2", "dn-streamer", 3.0, "EUR", false);
        // Each donation gets a receipt, reachable by donation id from both the manager and the
        // receipt service.
        ReceiptRecord receipt = donations.getReceipt(d.donationId());
        // The receipt URL ends with the receipt id.
        assertEquals("https://donations.example/receipts/" + receipt.receiptId(), receipt.receiptUrl());
        assertEquals(receipt, receipts.getDonationReceipt(d.donationId()));
        assertTrue(receipts.sendReceiptEmail(receipt.receiptId()));
        assertNull(donations.getReceipt("dn-no-such-donation"));
        // Unknown ids give a null receipt and false for sending.
        assertFalse(receipts.sendReceiptEmail("dn-no-such-receipt"));
    }

    @Test
    void subscriptionsBillByIntervalAndCancelOnce() {
        SubscriptionManager subs = Hero.services().resolve(SubscriptionManager.class);
        Instant now = Instant.now();
        SubscriptionRecord monthly = donations.createSubscription("dn-u3", "dn-streamer", 4.0, "USD", "monthly");
        SubscriptionRecord weekly = donations.createSubscription("dn-u3", "dn-streamer", 1.0, "USD", "weekly");
        SubscriptionRecord odd = donations.createSubscription("dn-u3", "dn-streamer", 1.0, "USD", "fortnightly");
        assertTrue(monthly.active());
        // nextBilling lies 30 days ahead for monthly, 7 for weekly, and 30 for an unrecognized
        // interval.
        assertEquals(30, Duration.between(now, monthly.nextBilling()).toDays());
        assertEquals(7, Duration.between(now, weekly.nextBilling()).toDays());
        assertEquals(30, Duration.between(now, odd.nextBilling()).toDays());
        assertEquals(3, subs.getUserSubscriptions("dn-u3").size());
        assertTrue(donations.cancelSubscription(monthly.subscriptionId()));
        assertFalse(subs.getSubscription(monthly.subscriptionId()).active());
        // Cancelling works once: a second cancel, or an unknown id, returns false.
        assertFalse(donations.cancelSubscription(monthly.subscriptionId()));
        assertFalse(donations.cancelSubscription("dn-no-such-sub"));
        // Renewal processing skips a weekly subscription whose billing is seven days away.
        assertFalse(subs.processRenewals().contains(weekly.subscriptionId()));
    }

    @Test
    void refundsOnlyKnownDonations() {
        DonationRecord d = donations.createDonation("dn-u4", "dn-streamer", 5.0, "USD", false);
        RefundRecord refund = donations.processRefund(d.donationId(), "mistake");
        // A refund returns the full donation amount with processed status.
        assertEquals(5.0, refund.amount());
        assertEquals("processed", refund.status());
        // An unknown donation yields null rather than a refund record.
        assertNull(donations.processRefund("dn-no-such-donation", "x"));
    }

    @Test
    void campaignsStartEmpty() {
        // No campaigns exist after start.
        assertEquals(List.of(), donations.getCampaigns());
    }

    @Test
    void totalsFollowDonations() {
        DonationService service = Hero.services().resolve(DonationService.class);
        double before = service.getTotalDonated();
        DonationRecord d = donations.createDonation("dn-u5", "dn-streamer-tot", 5.0, "USD", false);
        // Compared with a tolerance because the total is a double.
        assertEquals(before + 5.0, service.getTotalDonated(), 1e-9);
        assertEquals(List.of(d), service.getRecipientDonations("dn-streamer-tot"));
        assertEquals(List.of(d), service.getUserDonations("dn-u5"));
    }

    @Test
    void reportRoundsCentsAndCounts() {
        DonationDiagnostics diag = Hero.services().resolve(DonationDiagnostics.class);
        DonationReport before = diag.generateReport();
        donations.createDonation("dn-u6", "dn-streamer", 4.35, "USD", false);
        donations.createDonation("dn-u6", "dn-streamer", 0.29, "USD", false);
        donations.createSubscription("dn-u6", "dn-streamer", 1.0, "USD", "yearly");
        DonationReport after = diag.generateReport();
        // 4.35 plus 0.29 adds 4.64 to the total, checked within 1e-9.
        assertEquals(before.totalDonated() + 4.64, after.totalDonated(), 1e-9);
        assertEquals(before.totalDonations() + 2, after.totalDonations());
        assertEquals(before.totalSubscriptions() + 1, after.totalSubscriptions());
        // No refund is made here, so the refund count stays the same.
        assertEquals(before.totalRefunds(), after.totalRefunds());
    }
}
