/*
 * A billing service class that declares no fields or methods.
 */
package com.mivetix.core.billingservice;

public class TaxCalculator {
}
