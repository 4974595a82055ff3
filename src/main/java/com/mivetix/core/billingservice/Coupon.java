/*
 * Immutable coupon state. The compact constructor rejects a null code or type with
 * IllegalArgumentException, while value and use counts are not range-checked.
 */
package com.mivetix.core.billingservice;

public record Coupon(
        String code,
        String type,
        double value,
        int maxUses,
        int currentUses
) {
    public Coupon {
        if (code == null) {
            throw new IllegalArgumentException("code must not be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }
    }
}
