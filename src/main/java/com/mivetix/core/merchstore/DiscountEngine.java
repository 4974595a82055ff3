/*
 * Keeps coupons in memory and applies them to amounts. Coupons are stored by generated id, with a
 * second map from code to id, so every lookup by code goes through both maps. Applying a coupon
 * first validates it, then computes the capped discount and stores a replacement record whose use
 * count is one higher.
 */
package com.mivetix.core.merchstore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DiscountEngine {
    private static final Logger log = LoggerFactory.getLogger(DiscountEngine.class);
    private final Map<String, Coupon> coupons = new ConcurrentHashMap<>();
    private final Map<String, String> codeToId = new ConcurrentHashMap<>();

    public Coupon createCoupon(String code, double discountPercent, double maxDiscount,
                                Instant expiresAt, int usageLimit) {
        String couponId = UUID.randomUUID().toString();
        Coupon coupon = new Coupon(couponId, code, discountPercent, maxDiscount,
            expiresAt, true, usageLimit, 0);
        coupons.put(couponId, coupon);
        // Reusing a code replaces its mapping, so the earlier coupon stays in coupons but can no
        // longer be reached by code.
        codeToId.put(code, couponId);
        log.info("Coupon created: {} ({}%)", code, discountPercent);
        return coupon;
    }

    public boolean validateCoupon(String code) {
        var couponId = codeToId.get(code);
        if (couponId == null) return false;
        var coupon = coupons.get(couponId);
        if (coupon == null) return false;
        if (!coupon.active()) return false;
        // The comparison is strict, so a coupon expiring exactly now is still accepted.
        if (coupon.expiresAt().isBefore(Instant.now())) return false;
        // With usageLimit 3, the fourth apply sees usedCount 3 and is rejected.
        if (coupon.usedCount() >= coupon.usageLimit()) return false;
        return true;
    }

    public DiscountResult applyCoupon(String code, double amount) {
        if (!validateCoupon(code)) {
            return new DiscountResult(false, code, 0, amount, "Invalid or expired coupon");
        }
        var couponId = codeToId.get(code);
        var coupon = coupons.get(couponId);
        // Example: amount 200 at 15% gives a raw 30; with maxDiscount 20 the discount is 20 and
        // the final amount 180.
        double rawDiscount = amount * (coupon.discountPercent() / 100.0);
        double discount = Math.min(rawDiscount, coupon.maxDiscount());
        double finalAmount = Math.max(0, amount - discount);
        // Records are immutable, so the use count is raised by storing a full copy.
        var updated = new Coupon(coupon.couponId(), coupon.code(), coupon.discountPercent(),
            coupon.maxDiscount(), coupon.expiresAt(), coupon.active(),
            coupon.usageLimit(), coupon.usedCount() + 1);
        coupons.put(couponId, updated);
        log.info("Coupon {} applied: discount {} final {}", code, discount, finalAmount);
        return new DiscountResult(true, code, discount, finalAmount, "Coupon applied successfully");
    }

    public Coupon getCoupon(String code) {
        var couponId = codeToId.get(code);
        return couponId == null ? null : coupons.get(couponId);
    }
}
