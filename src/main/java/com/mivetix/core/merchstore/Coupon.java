/*
 * Coupon data: percentage discount, cap, expiry, active flag and usage counters.
 */
package com.mivetix.core.merchstore;

import java.time.Instant;

public record Coupon(String couponId, String code, double discountPercent, double maxDiscount, Instant expiresAt, boolean active, int usageLimit, int usedCount) {}
