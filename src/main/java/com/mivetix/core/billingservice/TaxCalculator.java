package com.mivetix.core.billingservice;

/**
 * Tax calculation for the billing service; the service holds one but does not yet call it.
 */
public class TaxCalculator {
}
