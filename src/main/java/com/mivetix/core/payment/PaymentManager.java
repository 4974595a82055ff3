package com.mivetix.core.payment;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

/**
 * Main orchestrator for payment processing.
 */
public class PaymentManager {

    private static final Logger log = LoggerFactory.getLogger(PaymentManager.class);

    private final ProviderRegistry providerRegistry;
    private final TransactionManager transactionManager;
    private final RefundManager refundManager;
    private final ReceiptValidator receiptValidator;
    private final CurrencyManager currencyManager;
    private final FraudDetectionManager fraudDetectionManager;
    private final WebhookProcessor webhookProcessor;
    private final PaymentDiagnostics paymentDiagnostics;

    /**
     * Creates a new PaymentManager with all dependencies.
     *
     * @param providerRegistry the provider registry.
     * @param transactionManager the transaction manager.
     * @param refundManager the refund manager.
     * @param receiptValidator the receipt validator.
     * @param currencyManager the currency manager.
     * @param fraudDetectionManager the fraud detection manager.
     * @param webhookProcessor the webhook processor.
     * @param paymentDiagnostics the payment diagnostics.
     */
    public PaymentManager(ProviderRegistry providerRegistry, TransactionManager transactionManager,
                          RefundManager refundManager, ReceiptValidator receiptValidator,
                          CurrencyManager currencyManager, FraudDetectionManager fraudDetectionManager,
                          WebhookProcessor webhookProcessor, PaymentDiagnostics paymentDiagnostics) {
        this.providerRegistry = providerRegistry;
        this.transactionManager = transactionManager;
        this.refundManager = refundManager;
        this.receiptValidator = receiptValidator;
        this.currencyManager = currencyManager;
        this.fraudDetectionManager = fraudDetectionManager;
        this.webhookProcessor = webhookProcessor;
        this.paymentDiagnostics = paymentDiagnostics;
    }

    /**
     * Processes a payment through the system.
     *
     * @param provider the payment provider name.
     * @param amount the payment amount.
     * @param currency the currency code.
     * @return the payment result.
     */
    public PaymentResult processPayment(String provider, double amount, String currency) {
        log.info("Processing payment: provider={}, amount={}, currency={}", provider, amount, currency);

        if (provider == null || currency == null || amount <= 0) {
            paymentDiagnostics.recordPayment(provider != null ? provider : "unknown", false);
            return new PaymentResult(false, null, "Invalid payment parameters");
        }

        ProviderRegistry.PaymentProvider prov = providerRegistry.get(provider);
        if (prov == null || !prov.enabled()) {
            paymentDiagnostics.recordPayment(provider, false);
            return new PaymentResult(false, null, "Provider not available");
        }

        TransactionManager.Transaction tx = transactionManager.createTransaction(
                "user", provider, amount, currency);

        FraudResult fraud = fraudDetectionManager.checkTransaction(tx.id(), amount, tx.userId());
        if (fraud.flagged()) {
            transactionManager.failTransaction(tx.id(), "Fraud detected: " + fraud.reason());
            paymentDiagnostics.recordPayment(provider, false);
            paymentDiagnostics.recordFraudAlert();
            return new PaymentResult(false, tx.id(), "Fraud detected: " + fraud.reason());
        }

        transactionManager.completeTransaction(tx.id());
        receiptValidator.storeReceipt(tx.id(), "Receipt for " + tx.id());
        paymentDiagnostics.recordPayment(provider, true);

        log.info("Payment completed: transactionId={}", tx.id());
        return new PaymentResult(true, tx.id(), "Payment processed successfully");
    }

    /**
     * Processes a refund for a transaction.
     *
     * @param transactionId the transaction ID.
     * @return true if the refund was successful.
     */
    public boolean refundPayment(String transactionId) {
        if (transactionId == null) {
            return false;
        }

        TransactionManager.Transaction tx = transactionManager.getTransaction(transactionId);
        if (tx == null || !"completed".equals(tx.status())) {
            return false;
        }

        RefundManager.RefundResult result = refundManager.requestRefund(transactionId, tx.amount(), "Customer request");
        if (result.success()) {
            refundManager.processRefund(result.refundId());
            transactionManager.markRefunded(transactionId);
            paymentDiagnostics.recordRefund();
            return true;
        }
        return false;
    }

    /**
     * Validates a receipt.
     *
     * @param receiptData the receipt data.
     * @return true if the receipt is valid.
     */
    public boolean validateReceipt(String receiptData) {
        ReceiptValidator.ReceiptCheck check = receiptValidator.validate(receiptData, "default");
        return check.valid();
    }

    /**
     * Converts currency amounts.
     *
     * @param amount the amount to convert.
     * @param from source currency code.
     * @param to target currency code.
     * @return the converted amount.
     */
    public double convertCurrency(double amount, String from, String to) {
        double result = currencyManager.convert(amount, from, to);
        paymentDiagnostics.recordCurrencyConversion();
        return result;
    }

    /**
     * Performs a fraud check on a transaction.
     *
     * @param transactionId the transaction ID.
     * @return the fraud check result.
     */
    public FraudResult fraudCheck(String transactionId) {
        TransactionManager.Transaction tx = transactionId == null ? null : transactionManager.getTransaction(transactionId);
        if (tx != null) {
            return fraudDetectionManager.checkTransaction(transactionId, tx.amount(), tx.userId());
        }
        return fraudDetectionManager.checkTransaction(transactionId, 0.0, "system");
    }
}
