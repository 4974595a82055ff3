package com.mivetix.core.billingservice;

import com.mivetix.core.payment.TransactionManager;

/**
 * Store of purchase transactions (pending, completed or failed); the payment package's
 * {@link TransactionManager} keeps them, with the item id in its {@code provider} field.
 */
public class TransactionStore extends TransactionManager {
}
