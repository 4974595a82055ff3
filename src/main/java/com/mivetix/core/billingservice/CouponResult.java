/*
 * Outcome of applying a coupon. A null message becomes an empty string.
 */
package com.mivetix.core.billingservice;

public record CouponResult(
        boolean valid,
        double discount,
        String message
) {
    public CouponResult {
        if (message == null) {
            message = "";
        }
    }
}
