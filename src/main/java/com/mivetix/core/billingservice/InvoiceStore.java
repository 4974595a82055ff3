/*
 * Keeps invoices in memory under random UUID ids, with a per-user list of invoice ids in creation
 * order. New invoices start as "pending" and can move once, to either "paid" or "failed", by
 * storing an updated copy under the same id. The outstanding total for a user sums only invoices
 * that are still pending.
 */
package com.mivetix.core.billingservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InvoiceStore {

    private static final Logger log = LoggerFactory.getLogger(InvoiceStore.class);

    private final Map<String, Invoice> invoices;
    private final Map<String, List<String>> userInvoices;

    public InvoiceStore() {
        this.invoices = new ConcurrentHashMap<>();
        this.userInvoices = new ConcurrentHashMap<>();
    }

    /**
     * Returns null instead of throwing on a null user, transaction or currency. The amount is
     * stored as given.
     */
    public Invoice createInvoice(String userId, String transactionId, double amount, String currency) {
        if (userId == null || transactionId == null || currency == null) {
            log.warn("Cannot create invoice with null arguments");
            return null;
        }
        String id = UUID.randomUUID().toString();
        long createdAt = Instant.now().toEpochMilli();
        Invoice invoice = new Invoice(id, userId, transactionId, amount, currency, "pending", createdAt);
        invoices.put(id, invoice);
        userInvoices.computeIfAbsent(userId, k -> new ArrayList<>()).add(id);
        log.info("Created invoice {} for user {} amount {}", id, userId, amount);
        return invoice;
    }

    public Invoice getInvoice(String invoiceId) {
        if (invoiceId == null) {
            return null;
        }
        return invoices.get(invoiceId);
    }

    /**
     * Ids with no stored invoice are skipped, and the result is an immutable copy.
     */
    public List<Invoice> getUserInvoices(String userId) {
        if (userId == null) {
            return List.of();
        }
        List<String> ids = userInvoices.get(userId);
        if (ids == null) {
            return List.of();
        }
        ArrayList<Invoice> result = new ArrayList<>();
        for (String id : ids) {
            Invoice inv = invoices.get(id);
            if (inv != null) {
                result.add(inv);
            }
        }
        return List.copyOf(result);
    }

    public boolean markPaid(String invoiceId) {
        if (invoiceId == null) {
            return false;
        }
        Invoice inv = invoices.get(invoiceId);
        if (inv == null) {
            return false;
        }
        // Only a pending invoice can be paid, so a second call, or a call on a failed invoice,
        // returns false and changes nothing.
        if (!"pending".equals(inv.status())) {
            return false;
        }
        Invoice updated = new Invoice(inv.id(), inv.userId(), inv.transactionId(),
                inv.amount(), inv.currency(), "paid", inv.createdAt());
        invoices.put(invoiceId, updated);
        log.info("Invoice {} marked paid", invoiceId);
        return true;
    }

    public boolean markFailed(String invoiceId) {
        if (invoiceId == null) {
            return false;
        }
        Invoice inv = invoices.get(invoiceId);
        if (inv == null) {
            return false;
        }
        // The same one-way rule as markPaid: only pending invoices can fail.
        if (!"pending".equals(inv.status())) {
            return false;
        }
        Invoice updated = new Invoice(inv.id(), inv.userId(), inv.transactionId(),
                inv.amount(), inv.currency(), "failed", inv.createdAt());
        invoices.put(invoiceId, updated);
        log.info("Invoice {} marked failed", invoiceId);
        return true;
    }

    /**
     * Adds pending amounts only. For example, invoices of 10.0 pending, 5.0 paid and 2.5 pending
     * give 12.5. Amounts are summed as they are, whatever their currency.
     */
    public double totalOutstanding(String userId) {
        if (userId == null) {
            return 0.0;
        }
        List<String> ids = userInvoices.get(userId);
        if (ids == null) {
            return 0.0;
        }
        double total = 0.0;
        for (String id : ids) {
            Invoice inv = invoices.get(id);
            if (inv != null && "pending".equals(inv.status())) {
                total += inv.amount();
            }
        }
        return total;
    }
}
