/*
 * Drives the payment manager together with the transaction, receipt, refund, currency and fraud
 * managers, all resolved from the same container. A successful payment leaves a "completed"
 * transaction and a stored receipt, and a refund marks the transaction "refunded" and adds its
 * amount to the refund total. A payment flagged for fraud is refused, and its transaction is still
 * recorded with a "failed:" status. One provider is registered before any test runs, because
 * processPayment refuses unknown providers.
 */
package com.mivetix.core.payment;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PaymentManagerTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        // Registered once per class; every test reuses this id, and a second registration of it is
        // expected to fail.
        ProviderRegistry providers = Hero.services().resolve(ProviderRegistry.class);
        providers.register("pay-t-stripe", "https://localhost/pay-t", "2024");
    }

    private static PaymentManager payments() { return Hero.services().resolve(PaymentManager.class); }

    /**
     * Resolves collaborators from the same container, so the checks observe the instances that the
     * payment manager works with.
     */
    private static <T> T part(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void paymentIsProcessedAndReceipted() {
        PaymentManager p = payments();
        PaymentResult r = p.processPayment("pay-t-stripe", 9.99, "USD");
        assertEquals("Payment processed successfully", r.message());
        assertTrue(r.success());
        assertEquals("completed", part(TransactionManager.class).getTransaction(r.transactionId()).status());
        assertTrue(part(ReceiptValidator.class).receiptExists(r.transactionId()));
    }

    @Test
    void invalidPaymentsAndProvidersAreRefused() {
        PaymentManager p = payments();
        ProviderRegistry providers = part(ProviderRegistry.class);
        // A null provider, a non-positive amount and a null currency all give the same message,
        // before any provider lookup.
        assertEquals("Invalid payment parameters", p.processPayment(null, 1, "USD").message());
        assertEquals("Invalid payment parameters", p.processPayment("pay-t-stripe", 0, "USD").message());
        assertEquals("Invalid payment parameters", p.processPayment("pay-t-stripe", 1, null).message());
        assertEquals("Provider not available", p.processPayment("pay-t-none", 1, "USD").message());
        assertFalse(providers.register("pay-t-stripe", "https://localhost/x", "1"));
        // A blank endpoint is refused, and a provider stops processing payments once it is
        // unregistered.
        assertFalse(providers.register("pay-t-blank", " ", "1"));
        assertTrue(providers.register("pay-t-gone", "https://localhost/g", "1"));
        assertTrue(providers.unregister("pay-t-gone"));
        assertFalse(p.processPayment("pay-t-gone", 1, "USD").success());
    }

    @Test
    void refundsCarryTheAmountAndHappenOnce() {
        PaymentManager p = payments();
        RefundManager refunds = part(RefundManager.class);
        // The refund total accumulates across tests, so it is read first and compared within a
        // floating-point tolerance.
        double refundedBefore = refunds.totalRefunded();
        String tx = p.processPayment("pay-t-stripe", 9.99, "USD").transactionId();
        assertTrue(p.refundPayment(tx));
        assertEquals(refundedBefore + 9.99, refunds.totalRefunded(), 1e-9);
        assertEquals(9.99, refunds.getTransactionRefunds(tx).get(0).amount());
        assertEquals("refunded", part(TransactionManager.class).getTransaction(tx).status());
        // A second refund of the same transaction is refused and adds no second refund record.
        assertFalse(p.refundPayment(tx));
        assertEquals(1, refunds.getTransactionRefunds(tx).size());
        TransactionManager txs = part(TransactionManager.class);
        double revenue = txs.totalRevenue();
        // A cents-sized amount checks that the revenue and refund totals keep 0.29 within 1e-9.
        String cents = p.processPayment("pay-t-stripe", 0.29, "USD").transactionId();
        assertEquals(revenue + 0.29, txs.totalRevenue(), 1e-9);
        assertTrue(p.refundPayment(cents));
        assertEquals(refundedBefore + 9.99 + 0.29, refunds.totalRefunded(), 1e-9);
        // Null and unknown transaction ids are refused with false rather than an exception.
        assertFalse(p.refundPayment(null));
        assertFalse(p.refundPayment("pay-t-unknown-tx"));
    }

    @Test
    void receiptsAndCurrencies() {
        PaymentManager p = payments();
        assertTrue(p.validateReceipt("receipt-data"));
        assertFalse(p.validateReceipt(" "));
        assertFalse(p.validateReceipt(null));
        CurrencyManager currencies = part(CurrencyManager.class);
        currencies.setExchangeRate("PTA", "PTB", 0.9);
        // Codes match case-insensitively, so 10 at a rate of 0.9 gives 9.0. The reverse direction
        // has no rate and returns 10 unchanged, as does converting a currency to itself.
        assertEquals(9.0, p.convertCurrency(10, "pta", "PTB"), 1e-9);
        assertEquals(10.0, p.convertCurrency(10, "PTB", "PTA"));
        assertEquals(10.0, p.convertCurrency(10, "PTA", "pta"));
    }

    @Test
    void fraudChecksJudgeTheTransactionsOwnAmount() {
        PaymentManager p = payments();
        FraudDetectionManager fraud = part(FraudDetectionManager.class);
        // The 5000 payment succeeds here because no fraud rule exists yet.
        PaymentResult big = p.processPayment("pay-t-stripe", 5000, "USD");
        assertTrue(big.success());
        String small = p.processPayment("pay-t-stripe", 20, "USD").transactionId();
        assertEquals(new FraudResult(false, 0, "No issues detected"), p.fraudCheck(big.transactionId()));
        // A null id yields a fixed flagged result with score 100.
        assertEquals(new FraudResult(true, 100, "Invalid parameters"), p.fraudCheck(null));
        fraud.addRule("pay-t-large", "pay-t-over-1000", 60);
        // With the rule of weight 60 in place, the first check scores 60 and the repeated check on
        // the same transaction scores 80. Results therefore depend on earlier checks, and the
        // order of these assertions matters.
        assertEquals(new FraudResult(true, 60, "Flagged by fraud detection"), p.fraudCheck(big.transactionId()));
        assertEquals(new FraudResult(true, 80, "Flagged by rules (score=60)"), p.fraudCheck(big.transactionId()));
        // The 20 payment stays unflagged, so each transaction is judged by its own amount.
        assertFalse(p.fraudCheck(small).flagged());
        // With the rule active a 2000 payment is refused, yet its transaction is still recorded
        // with a failed status.
        PaymentResult refused = p.processPayment("pay-t-stripe", 2000, "USD");
        assertFalse(refused.success());
        assertTrue(refused.message().startsWith("Fraud detected: "));
        assertTrue(part(TransactionManager.class).getTransaction(refused.transactionId()).status().startsWith("failed:"));
        // Resolving the flag removes the transaction from the flagged list.
        fraud.resolveFlag(big.transactionId());
        assertFalse(fraud.getFlaggedTransactions().contains(big.transactionId()));
    }
}
