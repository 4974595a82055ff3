package com.mivetix.core.billing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

/**
 * Quan ly billing trung tam — subscription, plan, invoice, entitlement, renewal.
 */
public class BillingManager {

    private static final Logger log = LoggerFactory.getLogger(BillingManager.class);

    private final SubscriptionManager subscriptionManager;
    private final PlanRegistry planRegistry;
    private final InvoiceManager invoiceManager;
    private final EntitlementManager entitlementManager;
    private final RenewalManager renewalManager;
    private final PromotionManager promotionManager;
    private final ReceiptValidator receiptValidator;
    private final BillingCache billingCache;
    private final BillingDiagnostics billingDiagnostics;

    /**
     * Khoi tao BillingManager voi tat ca subsystem.
     */
    public BillingManager(
            SubscriptionManager subscriptionManager,
            PlanRegistry planRegistry,
            InvoiceManager invoiceManager,
            EntitlementManager entitlementManager,
            RenewalManager renewalManager,
            PromotionManager promotionManager,
            ReceiptValidator receiptValidator,
            BillingCache billingCache,
            BillingDiagnostics billingDiagnostics
    ) {
        this.subscriptionManager = subscriptionManager;
        this.planRegistry = planRegistry;
        this.invoiceManager = invoiceManager;
        this.entitlementManager = entitlementManager;
        this.renewalManager = renewalManager;
        this.promotionManager = promotionManager;
        this.receiptValidator = receiptValidator;
        this.billingCache = billingCache;
        this.billingDiagnostics = billingDiagnostics;
    }

    public SubscriptionManager getSubscriptionManager() {
        return subscriptionManager;
    }

    public PlanRegistry getPlanRegistry() {
        return planRegistry;
    }

    public InvoiceManager getInvoiceManager() {
        return invoiceManager;
    }

    public EntitlementManager getEntitlementManager() {
        return entitlementManager;
    }

    public RenewalManager getRenewalManager() {
        return renewalManager;
    }

    public PromotionManager getPromotionManager() {
        return promotionManager;
    }

    public ReceiptValidator getReceiptValidator() {
        return receiptValidator;
    }

    public BillingCache getBillingCache() {
        return billingCache;
    }

    public BillingDiagnostics getBillingDiagnostics() {
        return billingDiagnostics;
    }

    /**
     * Tao subscription moi cho user.
     *
     * @param userId user ID
     * @param planId plan ID
     * @return SubscriptionResult voi success va subId
     */
    public SubscriptionResult subscribe(String userId, String planId) {
        if (userId == null || planId == null) {
            return new SubscriptionResult(false, null, "User ID and plan ID required");
        }
        PlanRegistry.Plan plan = planRegistry.getPlan(planId);
        if (plan == null) {
            return new SubscriptionResult(false, null, "Plan not found");
        }

        SubscriptionManager.Subscription sub = subscriptionManager.createSubscription(
                userId, planId, "default");
        if (sub == null) {
            return new SubscriptionResult(false, null, "Failed to create subscription");
        }

        // Tao hoa don
        InvoiceManager.Invoice invoice = invoiceManager.createInvoice(
                userId, sub.id(), plan.price(), plan.currency());
        if (invoice != null) {
            invoiceManager.markPaid(invoice.id());
        }

        // Cap entitlement
        entitlementManager.grantEntitlement(userId, "subscription_" + planId);

        // Cache
        billingCache.cacheEntitlements(userId, entitlementManager.getUserEntitlements(userId));

        billingDiagnostics.recordSubscription();
        log.info("User {} subscribed to plan {} (sub={})", userId, planId, sub.id());
        return new SubscriptionResult(true, sub.id(), "Subscribed successfully");
    }

    /**
     * Huy dang ky.
     *
     * @param subId subscription ID
     * @return true neu thanh cong
     */
    public boolean cancelSubscription(String subId) {
        if (subId == null) {
            return false;
        }
        boolean cancelled = subscriptionManager.cancelSubscription(subId);
        if (cancelled) {
            SubscriptionManager.Subscription sub = subscriptionManager.getSubscription(subId);
            if (sub != null) {
                entitlementManager.revokeEntitlement(sub.userId(), "subscription_" + sub.planId());
                billingCache.invalidateCache(sub.userId());
            }
            billingDiagnostics.recordCancellation();
            log.info("Subscription cancelled: {}", subId);
        }
        return cancelled;
    }

    /**
     * Lay thong tin subscription.
     *
     * @param subId subscription ID
     * @return Subscription hoac null
     */
    public SubscriptionManager.Subscription getSubscription(String subId) {
        return subscriptionManager.getSubscription(subId);
    }

    /**
     * Lay entitlement cua user (co cache).
     *
     * @param userId user ID
     * @return danh sach feature
     */
    public List<String> getEntitlements(String userId) {
        if (userId == null) {
            return List.of();
        }
        // Kiem tra cache truoc
        if (billingCache.isCached(userId)) {
            return billingCache.getCachedEntitlements(userId);
        }
        List<String> features = entitlementManager.getUserEntitlements(userId);
        billingCache.cacheEntitlements(userId, features);
        return features;
    }

    /**
     * Ap dung ma khuyen mai.
     *
     * @param userId user ID
     * @param code ma khuyen mai
     * @return PromoResult
     */
    public PromotionManager.PromoResult applyPromo(String userId, String code) {
        if (userId == null || code == null) {
            return new PromotionManager.PromoResult(false, 0.0, "User ID and code required");
        }
        return promotionManager.applyPromo(code, userId);
    }

    /**
     * Xu ly gia han.
     *
     * @return so luong renewal da xu ly
     */
    public int processRenewals() {
        int count = renewalManager.processAllDueRenewals();
        for (int i = 0; i < count; i++) billingDiagnostics.recordRenewal();
        log.debug("Processed {} renewals", count);
        return count;
    }

    /**
     * Xac minh receipt.
     *
     * @param receipt du lieu receipt
     * @return true neu hop le
     */
    public boolean validateReceipt(String receipt) {
        if (receipt == null) {
            return false;
        }
        ReceiptValidator.ReceiptValidation validation =
                receiptValidator.validate(receipt, "direct");
        return validation.valid();
    }

    /**
     * Ket qua dang ky.
     */
    public record SubscriptionResult(boolean success, String subscriptionId, String message) {
    }
}
