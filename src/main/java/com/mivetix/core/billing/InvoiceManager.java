package com.mivetix.core.billing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Quan ly hoa don — tao, cap nhat, theo doi thanh toan.
 */
public class InvoiceManager {

    private static final Logger log = LoggerFactory.getLogger(InvoiceManager.class);

    private final ConcurrentHashMap<String, Invoice> invoices = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, List<String>> userInvoices = new ConcurrentHashMap<>();

    /**
     * Tao hoa don moi.
     *
     * @param userId user ID
     * @param subId subscription ID
     * @param amount so tien
     * @param currency don vi tien te
     * @return Invoice moi tao
     */
    public Invoice createInvoice(String userId, String subId, double amount, String currency) {
        if (userId == null || subId == null || currency == null) {
            log.warn("Cannot create invoice with null fields");
            return null;
        }
        if (amount < 0) {
            log.warn("Cannot create invoice with negative amount");
            return null;
        }
        String id = UUID.randomUUID().toString();
        Invoice invoice = new Invoice(id, userId, subId, amount, currency, "pending", System.currentTimeMillis());
        invoices.put(id, invoice);
        userInvoices.computeIfAbsent(userId, k -> new ArrayList<>()).add(id);
        log.debug("Created invoice {} for user {} amount {}", id, userId, amount);
        return invoice;
    }

    /**
     * Lay hoa don theo ID.
     *
     * @param invoiceId invoice ID
     * @return Invoice hoac null
     */
    public Invoice getInvoice(String invoiceId) {
        if (invoiceId == null) {
            return null;
        }
        return invoices.get(invoiceId);
    }

    /**
     * Lay danh sach hoa don theo user ID.
     *
     * @param userId user ID
     * @return danh sach hoa don
     */
    public List<Invoice> getUserInvoices(String userId) {
        if (userId == null) {
            return List.of();
        }
        List<String> ids = userInvoices.get(userId);
        if (ids == null) {
            return List.of();
        }
        return ids.stream()
                .map(invoices::get)
                .collect(Collectors.toList());
    }

    /**
     * Danh dau hoa don da thanh toan.
     *
     * @param invoiceId invoice ID
     */
    public void markPaid(String invoiceId) {
        if (invoiceId == null) {
            return;
        }
        Invoice existing = invoices.get(invoiceId);
        if (existing == null) {
            return;
        }
        Invoice paid = new Invoice(existing.id(), existing.userId(),
                existing.subId(), existing.amount(), existing.currency(),
                "paid", existing.createdAt());
        invoices.put(invoiceId, paid);
        log.debug("Invoice {} marked as paid", invoiceId);
    }

    /**
     * Danh dau hoa don that bai.
     *
     * @param invoiceId invoice ID
     */
    public void markFailed(String invoiceId) {
        if (invoiceId == null) {
            return;
        }
        Invoice existing = invoices.get(invoiceId);
        if (existing == null) {
            return;
        }
        Invoice failed = new Invoice(existing.id(), existing.userId(),
                existing.subId(), existing.amount(), existing.currency(),
                "failed", existing.createdAt());
        invoices.put(invoiceId, failed);
        log.debug("Invoice {} marked as failed", invoiceId);
    }

    /**
     * Lay tong so tien chua thanh toan cua user.
     *
     * @param userId user ID
     * @return tong tien outstanding
     */
    public double totalOutstanding(String userId) {
        if (userId == null) {
            return 0;
        }
        return getUserInvoices(userId).stream()
                .filter(i -> "pending".equals(i.status()))
                .mapToDouble(Invoice::amount)
                .sum();
    }

    /**
     * Lay tong doanh thu tu tat ca hoa don da thanh toan.
     *
     * @return tong doanh thu
     */
    public double totalRevenue() {
        return invoices.values().stream()
                .filter(i -> "paid".equals(i.status()))
                .mapToDouble(Invoice::amount)
                .sum();
    }

    /**
     * Hoa don.
     */
    public record Invoice(
            String id,
            String userId,
            String subId,
            double amount,
            String currency,
            String status,
            long createdAt
    ) {
    }
}
