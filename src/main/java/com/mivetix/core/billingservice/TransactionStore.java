/*
 * Makes the payment transaction manager available in the billing service package without adding
 * members.
 */
package com.mivetix.core.billingservice;

import com.mivetix.core.payment.TransactionManager;

public class TransactionStore extends TransactionManager {
}
