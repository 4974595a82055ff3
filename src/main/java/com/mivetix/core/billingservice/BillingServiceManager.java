/*
 * Entry point for billing operations. It builds its own stores and diagnostics, and each public
 * operation checks its arguments, delegates to a store and records the outcome in diagnostics. A
 * purchase creates a transaction and completes it, and only then creates an invoice and marks it
 * paid. A refund looks up the transaction, requests a refund for the transaction's amount and
 * processes it straight away. Webhooks move transactions forward by type.
 */
package com.mivetix.core.billingservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.billing.SubscriptionManager.Subscription;
import com.mivetix.core.payment.TransactionManager.Transaction;

import java.util.List;
import java.util.Map;

public class BillingServiceManager {

    private static final Logger log = LoggerFactory.getLogger(BillingServiceManager.class);

    private final TransactionStore transactionStore;
    private final InvoiceStore invoiceStore;
    private final SubscriptionStore subscriptionStore;
    private final RenewalScheduler renewalScheduler;
    private final RefundProcessor refundProcessor;
    private final CouponStore couponStore;
    private final TaxCalculator taxCalculator;
    private final BillingServiceDiagnostics diagnostics;

    /**
     * Each manager creates its own stores, so two instances share no billing state.
     */
    public BillingServiceManager() {
        this.transactionStore = new TransactionStore();
        this.invoiceStore = new InvoiceStore();
        this.subscriptionStore = new SubscriptionStore();
        this.renewalScheduler = new RenewalScheduler();
        this.refundProcessor = new RefundProcessor();
        this.couponStore = new CouponStore();
        this.taxCalculator = new TaxCalculator();
        this.diagnostics = new BillingServiceDiagnostics();
    }

    /**
     * Each failure path records a failed purchase and an error entry, and only the completed path
     * records a successful one.
     */
    public TransactionResult processPurchase(String userId, String itemId, double amount, String currency) {
        if (userId == null || itemId == null || currency == null) {
            diagnostics.recordPurchase(false);
            diagnostics.recordError("processPurchase", "null arguments");
            return new TransactionResult(false, null, "invalid arguments");
        }
        Transaction txn = transactionStore.createTransaction(userId, itemId, amount, currency);
        if (txn == null) {
            diagnostics.recordPurchase(false);
            diagnostics.recordError("processPurchase", "failed to create transaction");
            return new TransactionResult(false, null, "transaction creation failed");
        }
        // The invoice is created only after completion succeeds. On failure the transaction id is
        // still returned, so the caller can look it up.
        boolean completed = transactionStore.completeTransaction(txn.id());
        if (completed) {
            // The invoice starts as pending and is marked paid straight away, so purchase invoices
            // do not add to a user's outstanding total.
            Invoice invoice = invoiceStore.createInvoice(userId, txn.id(), amount, currency);
            invoiceStore.markPaid(invoice.id());
            diagnostics.recordPurchase(true);
            log.info("Purchase processed for user {} item {} amount {}", userId, itemId, amount);
            return new TransactionResult(true, txn.id(), "purchase successful");
        } else {
            diagnostics.recordPurchase(false);
            diagnostics.recordError("processPurchase", "completion failed");
            return new TransactionResult(false, txn.id(), "purchase failed");
        }
    }

    /**
     * Null input, an unknown transaction or a failed request each record an error and return
     * false. A failed processing step returns false without an error entry. Only a processed
     * refund increments the refund counter.
     */
    public boolean processRefund(String transactionId, String reason) {
        if (transactionId == null) {
            diagnostics.recordError("processRefund", "null transactionId");
            return false;
        }
        Transaction txn = transactionStore.getTransaction(transactionId);
        if (txn == null) {
            diagnostics.recordError("processRefund", "unknown transaction");
            return false;
        }
        // The amount comes from the stored transaction rather than from the caller, so each refund
        // covers the whole transaction amount.
        RefundRecord refund = refundProcessor.requestRefund(transactionId, txn.amount(), reason);
        if (refund == null) {
            diagnostics.recordError("processRefund", "refund request failed");
            return false;
        }
        boolean processed = refundProcessor.processRefund(refund.id());
        if (processed) {
            diagnostics.recordRefund();
            log.info("Refund processed for transaction {}", transactionId);
        }
        return processed;
    }

    /**
     * Handles only "payment.success" and "payment.failed" when the payload carries a
     * transactionId, and returns true once the store has been called. Any other type, or a known
     * type without transactionId, falls through to an "unhandled type" error and false.
     */
    public boolean processWebhook(String webhookType, Map<String, String> payload) {
        if (webhookType == null || payload == null) {
            diagnostics.recordError("processWebhook", "null arguments");
            return false;
        }
        if ("payment.success".equals(webhookType)) {
            String txnId = payload.get("transactionId");
            if (txnId != null) {
                transactionStore.completeTransaction(txnId);
                log.info("Webhook payment.success processed for {}", txnId);
                return true;
            }
        } else if ("payment.failed".equals(webhookType)) {
            String txnId = payload.get("transactionId");
            // A missing reason is recorded as "unknown".
            String reason = payload.getOrDefault("reason", "unknown");
            if (txnId != null) {
                transactionStore.failTransaction(txnId, reason);
                log.info("Webhook payment.failed processed for {}", txnId);
                return true;
            }
        }
        diagnostics.recordError("processWebhook", "unhandled type: " + webhookType);
        return false;
    }

    public BillingServiceDiagnostics diagnostics() {
        return diagnostics;
    }

    public RefundProcessor refundProcessor() {
        return refundProcessor;
    }

    public List<Invoice> getInvoices(String userId) {
        if (userId == null) {
            return List.of();
        }
        return invoiceStore.getUserInvoices(userId);
    }

    public List<Subscription> getSubscriptions(String userId) {
        if (userId == null) {
            return List.of();
        }
        return subscriptionStore.getUserSubscriptions(userId);
    }

    /**
     * The status string is passed to the store as given, with no check against known values.
     */
    public boolean updateSubscription(String subId, String status) {
        if (subId == null || status == null) {
            return false;
        }
        return subscriptionStore.updateStatus(subId, status);
    }
}
