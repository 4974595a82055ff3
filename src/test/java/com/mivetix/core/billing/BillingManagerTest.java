/*
 * Tests BillingManager and the managers it exposes for plans, subscriptions, invoices,
 * entitlements, promotions, renewals, receipts and diagnostics. Subscribing ties them together:
 * the plan is looked up and an active subscription created. A paid invoice is raised for the plan
 * price, and an entitlement named "subscription_" plus the plan id is granted. Cancelling ends
 * both the subscription and the entitlement. Because the managers keep their state between tests,
 * every id has its own bill- prefix, and totals are compared with values read before the calls.
 */
package com.mivetix.core.billing;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class BillingManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static BillingManager billing() { return Hero.services().resolve(BillingManager.class); }

    /** Registers a 9.99 USD, 30-day plan with the given id. */
    private static String plan(String id) {
        // The registry's boolean is dropped. Because duplicate ids are refused, a repeated id
        // keeps the plan registered first.
        billing().getPlanRegistry().registerPlan(new PlanRegistry.Plan(id, "Pro", "premium", 9.99, "USD", 30));
        return id;
    }

    @Test
    void plansAreRegisteredOnceAndFoundByTier() {
        PlanRegistry plans = billing().getPlanRegistry();
        // Both plans share "bill-tier", so findByTier returns two.
        PlanRegistry.Plan pro = new PlanRegistry.Plan("bill-plan-pro", "Pro", "bill-tier", 9.99, "USD", 30);
        assertTrue(plans.registerPlan(pro));
        assertTrue(plans.registerPlan(new PlanRegistry.Plan("bill-plan-max", "Max", "bill-tier", 19.99, "USD", 30)));
        // Registering the same plan again is refused, and so is a plan with a null id.
        assertFalse(plans.registerPlan(pro));
        assertFalse(plans.registerPlan(new PlanRegistry.Plan(null, "X", "bill-tier", 1, "USD", 30)));
        assertEquals(pro, plans.getPlan("bill-plan-pro"));
        assertEquals(2, plans.findByTier("bill-tier").size());
        assertTrue(plans.allPlans().contains(pro));
    }

    @Test
    void subscribeBillsThePlanAndGrantsItsEntitlement() {
        BillingManager billing = billing();
        plan("bill-sub");
        var before = billing.getBillingDiagnostics().generateReport();
        // Revenue is read first, so the assertion below measures only this subscription's invoice.
        double revenue = billing.getInvoiceManager().totalRevenue();

        BillingManager.SubscriptionResult result = billing.subscribe("bill-u1", "bill-sub");
        assertTrue(result.success());
        assertEquals("Subscribed successfully", result.message());
        assertEquals("active", billing.getSubscription(result.subscriptionId()).status());
        List<InvoiceManager.Invoice> invoices = billing.getInvoiceManager().getUserInvoices("bill-u1");
        assertEquals(1, invoices.size());
        assertEquals("paid", invoices.get(0).status());
        // The invoice is for the plan price and is paid at once, so nothing is outstanding for the
        // user.
        assertEquals(9.99, invoices.get(0).amount());
        assertEquals(revenue + 9.99, billing.getInvoiceManager().totalRevenue(), 1e-9);
        assertEquals(0.0, billing.getInvoiceManager().totalOutstanding("bill-u1"));
        assertEquals(List.of("subscription_bill-sub"), billing.getEntitlements("bill-u1"));
        assertEquals(before.totalSubscriptions() + 1, billing.getBillingDiagnostics().generateReport().totalSubscriptions());

        // An unknown plan and a missing user id are refused with different messages.
        assertEquals("Plan not found", billing.subscribe("bill-u1", "bill-none").message());
        assertEquals("User ID and plan ID required", billing.subscribe(null, "bill-sub").message());
        assertEquals(List.of(), billing.getEntitlements(null));
    }

    @Test
    void cancelEndsTheSubscriptionAndItsEntitlement() {
        BillingManager billing = billing();
        plan("bill-cancel");
        String subId = billing.subscribe("bill-u2", "bill-cancel").subscriptionId();
        assertEquals(List.of("subscription_bill-cancel"), billing.getEntitlements("bill-u2"));
        long cancellations = billing.getBillingDiagnostics().totalCancellations();
        // A cancel sets the status to "cancelled", revokes the plan's entitlement and adds one to
        // the cancellation counter.
        assertTrue(billing.cancelSubscription(subId));
        assertEquals("cancelled", billing.getSubscription(subId).status());
        assertEquals(List.of(), billing.getEntitlements("bill-u2"));
        assertFalse(billing.getEntitlementManager().hasEntitlement("bill-u2", "subscription_bill-cancel"));
        assertEquals(cancellations + 1, billing.getBillingDiagnostics().totalCancellations());
        assertFalse(billing.cancelSubscription("bill-unknown"));
        assertFalse(billing.cancelSubscription(null));
    }

    @Test
    void subscriptionsArePausedResumedAndMoved() {
        BillingManager billing = billing();
        SubscriptionManager subs = billing.getSubscriptionManager();
        plan("bill-move");
        String subId = billing.subscribe("bill-u3", "bill-move").subscriptionId();
        int active = subs.activeCount();
        // A second pause fails because the subscription is already paused. The active count drops
        // by one while it is paused, and resume follows the same once-only rule.
        assertTrue(subs.pauseSubscription(subId));
        assertFalse(subs.pauseSubscription(subId));
        assertEquals(active - 1, subs.activeCount());
        assertTrue(subs.resumeSubscription(subId));
        assertFalse(subs.resumeSubscription(subId));
        // changePlan replaces the plan id on the user's subscription and is refused for an unknown
        // subscription.
        assertTrue(subs.changePlan(subId, "bill-other"));
        assertEquals("bill-other", subs.getUserSubscriptions("bill-u3").get(0).planId());
        assertFalse(subs.changePlan("bill-unknown", "bill-other"));
        assertEquals(List.of(), subs.getUserSubscriptions(null));
    }

    @Test
    void entitlementsAreGrantedAndRevoked() {
        EntitlementManager entitlements = billing().getEntitlementManager();
        // Revoking one of two entitlements leaves the other, and getEntitlements on the manager
        // reports the same list.
        entitlements.grantEntitlement("bill-u4", "bill-cape");
        entitlements.grantEntitlement("bill-u4", "bill-hat");
        assertTrue(entitlements.hasEntitlement("bill-u4", "bill-cape"));
        entitlements.revokeEntitlement("bill-u4", "bill-cape");
        assertFalse(entitlements.hasEntitlement("bill-u4", "bill-cape"));
        assertEquals(List.of("bill-hat"), billing().getEntitlements("bill-u4"));
        assertFalse(entitlements.hasEntitlement(null, "bill-hat"));
    }

    @Test
    void promoIsUsedUpToItsLimit() {
        BillingManager billing = billing();
        PromotionManager promos = billing.getPromotionManager();
        // The code gets a 20 percent discount and a limit of two uses; a second promo with the
        // same code is refused with null, whatever its type.
        assertNotNull(promos.createPromo("bill-P20", "percentage", 20, 2));
        assertNull(promos.createPromo("bill-P20", "fixed", 5, 1));
        // A percentage promo of 20 gives a discount of 20.0, and each accepted use raises both the
        // usage count and currentUses.
        assertEquals(new PromotionManager.PromoResult(true, 20.0, "Promo applied"), billing.applyPromo("bill-u5", "bill-P20"));
        assertEquals(1, promos.usageCount("bill-P20"));
        assertEquals(1, promos.getPromo("bill-P20").currentUses());
        assertTrue(billing.applyPromo("bill-u6", "bill-P20").valid());
        assertEquals(2, promos.getPromo("bill-P20").currentUses());
        PromotionManager.PromoResult refused = new PromotionManager.PromoResult(false, 0.0, "Promo code invalid or exhausted");
        // Once its two uses are spent the code is refused exactly like an unknown code, and
        // refused attempts do not add to the usage count.
        assertEquals(refused, billing.applyPromo("bill-u7", "bill-P20"));
        assertEquals(refused, billing.applyPromo("bill-u7", "bill-none"));
        assertEquals(2, promos.usageCount("bill-P20"));
        assertEquals("User ID and code required", billing.applyPromo(null, "bill-P20").message());
    }

    @Test
    void renewalExtendsTheSubscriptionUnlessAutoRenewIsOff() {
        BillingManager billing = billing();
        RenewalManager renewals = billing.getRenewalManager();
        plan("bill-renew");
        String subId = billing.subscribe("bill-u8", "bill-renew").subscriptionId();
        // The time is read before renewing, so the new renewal date must be at least the plan's 30
        // days after it.
        long now = System.currentTimeMillis();
        RenewalManager.RenewalResult renewed = renewals.processRenewal(subId);
        assertTrue(renewed.success());
        assertEquals("Renewed successfully", renewed.message());
        assertTrue(renewed.nextRenewal() >= now + Duration.ofDays(30).toMillis());
        // The renewal becomes the subscription's new expiry and is kept as the single entry in its
        // renewal history.
        assertEquals(renewed.nextRenewal(), billing.getSubscription(subId).expiryDate());
        assertEquals(List.of(renewed), renewals.getRenewalHistory(subId));

        renewals.cancelAutoRenew(subId);
        // With auto-renew off, a renewal cancels the subscription instead. Later renewals are
        // refused because it is no longer active.
        assertEquals("Auto-renew disabled", renewals.processRenewal(subId).message());
        assertEquals("cancelled", billing.getSubscription(subId).status());
        assertEquals("Subscription not active", renewals.processRenewal(subId).message());
        assertEquals("Subscription not found", renewals.processRenewal("bill-unknown").message());

        long total = billing.getBillingDiagnostics().totalRenewals();
        // processRenewals renews nothing at this point and leaves the renewal counter unchanged.
        assertEquals(0, billing.processRenewals());
        assertEquals(total, billing.getBillingDiagnostics().totalRenewals());
    }

    @Test
    void processRenewalsRenewsOnlySubscriptionsDueWithinTheGracePeriod() {
        BillingManager billing = billing();
        SubscriptionManager subs = billing.getSubscriptionManager();
        // The grace period is one day in milliseconds, so only subscriptions expiring within a day
        // count as due.
        billing.getRenewalManager().setGracePeriod(Duration.ofDays(1).toMillis());
        plan("bill-due");
        String dueId = billing.subscribe("bill-u10", "bill-due").subscriptionId();
        String laterId = billing.subscribe("bill-u11", "bill-due").subscriptionId();
        SubscriptionManager.Subscription due = subs.getSubscription(dueId);
        long now = System.currentTimeMillis();
        // The record is rebuilt with every field copied except the expiry, which moves to one hour
        // from now and so falls inside the grace period.
        subs.updateSubscription(new SubscriptionManager.Subscription(due.id(), due.userId(), due.planId(),
                due.status(), due.startDate(), now + Duration.ofHours(1).toMillis(), due.autoRenew()));
        long laterExpiry = subs.getSubscription(laterId).expiryDate();
        long total = billing.getBillingDiagnostics().totalRenewals();

        // Only the subscription moved inside the window is renewed. The other keeps its 30-day
        // expiry, which lies outside it.
        assertEquals(1, billing.processRenewals());
        assertTrue(subs.getSubscription(dueId).expiryDate() >= now + Duration.ofDays(30).toMillis());
        assertEquals(laterExpiry, subs.getSubscription(laterId).expiryDate());
        assertEquals(total + 1, billing.getBillingDiagnostics().totalRenewals());
    }

    @Test
    void receiptsNeedTenCharactersAndStayInvalidOnceInvalidated() {
        BillingManager billing = billing();
        // A receipt of ten characters is accepted, nine is refused, and so is null.
        assertTrue(billing.validateReceipt("0123456789"));
        assertFalse(billing.validateReceipt("012345678"));
        assertFalse(billing.validateReceipt(null));
        billing.getReceiptValidator().storeReceipt("bill-tx1", "bill-receipt-1");
        assertTrue(billing.validateReceipt("bill-receipt-1"));
        billing.getReceiptValidator().invalidateReceipt("bill-tx1");
        // Once its transaction is invalidated the stored receipt is refused, although its 14
        // characters would pass the length rule, and the lookup returns null.
        assertFalse(billing.validateReceipt("bill-receipt-1"));
        assertNull(billing.getReceiptValidator().getReceipt("bill-tx1"));
    }

    @Test
    void invoicesCountAsOutstandingUntilPaidOrFailed() {
        InvoiceManager invoices = billing().getInvoiceManager();
        InvoiceManager.Invoice a = invoices.createInvoice("bill-u9", "bill-sub9", 5.0, "USD");
        invoices.createInvoice("bill-u9", "bill-sub9", 2.5, "USD");
        // Both new invoices are unpaid, so 5.0 + 2.5 = 7.5 is outstanding. Marking one failed
        // removes it from the total, leaving 2.5.
        assertEquals(7.5, invoices.totalOutstanding("bill-u9"));
        invoices.markFailed(a.id());
        assertEquals("failed", invoices.getInvoice(a.id()).status());
        assertEquals(2.5, invoices.totalOutstanding("bill-u9"));
        // A negative amount is refused with null.
        assertNull(invoices.createInvoice("bill-u9", "bill-sub9", -1, "USD"));
    }
}
