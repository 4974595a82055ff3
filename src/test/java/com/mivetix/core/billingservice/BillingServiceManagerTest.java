/*
 * Exercises the billing services taken from the shared service registry after one bootstrap for
 * the whole class. Every test resolves the same shared instances. Counters such as purchase
 * totals, refund counts and error counts are therefore read before an action and checked as
 * differences afterwards, not as absolute values. Purchases produce the invoices, refunds and
 * webhook targets used later, while coupons and renewal scheduling are checked through their own
 * services. Ids carry a bs- prefix so this class's entries can be told apart from anything else
 * held in the shared state.
 */
package com.mivetix.core.billingservice;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class BillingServiceManagerTest {

    /**
     * Boots the shared runtime once before any test; every resolve call below depends on it having
     * run.
     */
    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * Looks a service up by its class in the shared registry; the assertSame checks below expect
     * the same instance for the same class.
     */
    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void purchaseCompletesAndLeavesAPaidInvoice() {
        BillingServiceManager billing = get(BillingServiceManager.class);
        // The manager's diagnostics must be the very instance the registry hands out, or the
        // report differences below would read a separate set of counters.
        assertSame(billing.diagnostics(), get(BillingServiceDiagnostics.class));
        // Snapshot taken before any purchase so the later checks hold however many purchases other
        // tests have already made.
        var before = billing.diagnostics().generateReport();

        TransactionResult result = billing.processPurchase("bs-u1", "cape-gold", 4.99, "USD");
        assertTrue(result.success());
        assertEquals("purchase successful", result.message());
        billing.processPurchase("bs-u1", "cape-blue", 2.50, "EUR");
        List<Invoice> invoices = billing.getInvoices("bs-u1");
        assertEquals(2, invoices.size());
        Invoice first = invoices.get(0);
        // Invoices come back in purchase order: index 0 is the USD purchase made first, matched by
        // its transaction id.
        assertEquals(result.transactionId(), first.transactionId());
        assertEquals(4.99, first.amount());
        assertEquals("USD", first.currency());
        assertEquals("paid", first.status());
        // A null user is rejected with no transaction id, yet it still counts as an attempted
        // purchase, as the failed count below shows.
        assertEquals(new TransactionResult(false, null, "invalid arguments"), billing.processPurchase(null, "cape-gold", 4.99, "USD"));
        assertEquals(List.of(), billing.getInvoices(null));

        var after = billing.diagnostics().generateReport();
        // Three attempts here: two valid purchases, plus the null-user call, which lands in failed
        // rather than successful.
        assertEquals(before.totalPurchases() + 3, after.totalPurchases());
        assertEquals(before.successfulPurchases() + 2, after.successfulPurchases());
        assertEquals(before.failedPurchases() + 1, after.failedPurchases());
    }

    @Test
    void refundPaysBackTheTransactionAmount() {
        BillingServiceManager billing = get(BillingServiceManager.class);
        RefundProcessor refunds = billing.refundProcessor();
        assertSame(refunds, get(RefundProcessor.class));
        String txn = billing.processPurchase("bs-u2", "cape-gold", 4.99, "USD").transactionId();
        // Both counters are read after the purchase, so only the refund itself can move them.
        long total = billing.diagnostics().totalRefunds();
        double refunded = refunds.totalRefunded();

        assertTrue(billing.processRefund(txn, "changed mind"));
        List<RefundRecord> records = refunds.getTransactionRefunds(txn);
        assertEquals(1, records.size());
        assertEquals(4.99, records.get(0).amount());
        assertEquals("processed", records.get(0).status());
        // Compared with a tolerance because the running refund total is a double, and adding 4.99
        // to an arbitrary earlier sum need not be exact.
        assertEquals(refunded + 4.99, refunds.totalRefunded(), 1e-9);
        assertEquals(total + 1, billing.diagnostics().totalRefunds());

        assertFalse(billing.processRefund("bs-unknown-txn", "x"));
        assertFalse(billing.processRefund(null, "x"));
        assertEquals(List.of(), refunds.getTransactionRefunds("bs-unknown-txn"));
        // A refund record that has already been processed cannot be processed a second time.
        assertFalse(refunds.processRefund(records.get(0).id()));
    }

    @Test
    void webhookNeedsAKnownTypeAndATransactionId() {
        BillingServiceManager billing = get(BillingServiceManager.class);
        String txn = billing.processPurchase("bs-u3", "cape-gold", 4.99, "USD").transactionId();
        long errors = billing.diagnostics().generateReport().errorCount();
        // payment.failed and payment.success are accepted for a known transaction;
        // payment.refunded is not handled and returns false.
        assertTrue(billing.processWebhook("payment.failed", Map.of("transactionId", txn, "reason", "card")));
        assertTrue(billing.processWebhook("payment.success", Map.of("transactionId", txn)));
        assertFalse(billing.processWebhook("payment.refunded", Map.of("transactionId", txn)));
        assertFalse(billing.processWebhook("payment.failed", Map.of("reason", "card")));
        assertFalse(billing.processWebhook(null, Map.of()));
        // Three rejected calls add one error each: the unhandled type, the payload without
        // transactionId, and the null type.
        assertEquals(errors + 3, billing.diagnostics().generateReport().errorCount());
    }

    @Test
    void unknownSubscriptionsCannotBeUpdated() {
        BillingServiceManager billing = get(BillingServiceManager.class);
        // A user with no subscriptions and a null user both give an empty list rather than null.
        assertEquals(List.of(), billing.getSubscriptions("bs-u4"));
        assertEquals(List.of(), billing.getSubscriptions(null));
        assertFalse(billing.updateSubscription("bs-unknown-sub", "active"));
        assertFalse(billing.updateSubscription(null, "active"));
    }

    @Test
    void couponIsAppliedUpToItsMaximum() {
        CouponStore coupons = get(CouponStore.class);
        // Fixed coupon worth 5 that allows at most 2 uses.
        coupons.createCoupon("bs-C5", "fixed", 5, 2);
        assertTrue(coupons.validateCoupon("bs-C5"));
        assertEquals(new CouponResult(true, 5.0, "coupon applied"), coupons.applyCoupon("bs-C5", "bs-u6"));
        assertTrue(coupons.applyCoupon("bs-C5", "bs-u7").valid());
        // Two different users have applied it, so usage now equals the maximum and validation
        // fails from here on.
        assertEquals(2, coupons.usageCount("bs-C5"));
        assertFalse(coupons.validateCoupon("bs-C5"));
        // The messages tell an exhausted coupon apart from an unknown code and a null code.
        assertEquals("coupon max uses reached", coupons.applyCoupon("bs-C5", "bs-u8").message());
        assertEquals("coupon not found", coupons.applyCoupon("bs-none", "bs-u8").message());
        assertEquals("invalid arguments", coupons.applyCoupon(null, "bs-u8").message());
    }

    @Test
    void renewalsWithinTheGracePeriodAreDueAndProcessed() {
        RenewalScheduler scheduler = get(RenewalScheduler.class);
        long now = System.currentTimeMillis();
        // With a 60 second grace period, a renewal 30 seconds ahead counts as due and one an hour
        // ahead does not. A cancelled renewal is dropped even though its time is now.
        scheduler.setGracePeriod(60_000);
        scheduler.scheduleRenewal("bs-sub-due", now + 30_000);
        scheduler.scheduleRenewal("bs-sub-later", now + 3_600_000);
        scheduler.scheduleRenewal("bs-sub-gone", now);
        scheduler.cancelRenewal("bs-sub-gone");
        assertTrue(scheduler.getDueRenewals().contains("bs-sub-due"));
        assertFalse(scheduler.getDueRenewals().contains("bs-sub-later"));
        assertFalse(scheduler.getDueRenewals().contains("bs-sub-gone"));
        // Filtered by prefix because the shared scheduler may also hold due renewals from
        // elsewhere.
        List<RenewalResult> results = scheduler.processDueRenewals().stream()
                .filter(r -> r.subId().startsWith("bs-sub-")).toList();
        assertEquals(1, results.size());
        assertEquals("bs-sub-due", results.get(0).subId());
        // Sets the grace period to one day (86,400,000 ms) on the way out, and the shared
        // scheduler keeps that setting for whatever runs next.
        scheduler.setGracePeriod(86_400_000L);
    }
}
