/*
 * Outcome of applying a coupon: validity, discount, resulting amount and message.
 */
package com.mivetix.core.merchstore;

public record DiscountResult(boolean valid, String code, double discountAmount, double finalAmount, String message) {}
