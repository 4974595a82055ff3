/*
 * Keeps coupons by code and records which codes each user has applied. Applying a coupon checks
 * the use limit, stores a copy with the use count raised by one, and returns the coupon's value as
 * the discount. Validation and usage queries read the stored copy without changing it.
 */
package com.mivetix.core.billingservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CouponStore {

    private static final Logger log = LoggerFactory.getLogger(CouponStore.class);

    private final Map<String, Coupon> coupons;
    private final Map<String, List<String>> userApplied;

    public CouponStore() {
        this.coupons = new ConcurrentHashMap<>();
        this.userApplied = new ConcurrentHashMap<>();
    }

    /**
     * Reusing an existing code replaces that coupon and resets its use count to 0. A maxUses of 0
     * or less means the coupon can never be applied.
     */
    public Coupon createCoupon(String code, String type, double value, int maxUses) {
        if (code == null || type == null) {
            log.warn("Cannot create coupon with null arguments");
            return null;
        }
        Coupon coupon = new Coupon(code, type, value, maxUses, 0);
        coupons.put(code, coupon);
        log.info("Created coupon {} type {} value {}", code, type, value);
        return coupon;
    }

    public boolean validateCoupon(String code) {
        if (code == null) {
            return false;
        }
        Coupon coupon = coupons.get(code);
        if (coupon == null) {
            return false;
        }
        // For example, with maxUses 3 and currentUses 2 this returns true; after one more apply it
        // is 3 < 3, which is false.
        return coupon.currentUses() < coupon.maxUses();
    }

    public CouponResult applyCoupon(String code, String userId) {
        if (code == null || userId == null) {
            return new CouponResult(false, 0.0, "invalid arguments");
        }
        Coupon coupon = coupons.get(code);
        if (coupon == null) {
            return new CouponResult(false, 0.0, "coupon not found");
        }
        // The same limit rule as validateCoupon.
        if (coupon.currentUses() >= coupon.maxUses()) {
            return new CouponResult(false, 0.0, "coupon max uses reached");
        }
        int newUses = coupon.currentUses() + 1;
        // Coupon is immutable, so the raised count is stored as a new record under the same code.
        Coupon updated = new Coupon(coupon.code(), coupon.type(), coupon.value(), coupon.maxUses(), newUses);
        coupons.put(code, updated);
        // The same code can appear many times for one user, because there is no per-user limit on
        // uses.
        userApplied.computeIfAbsent(userId, k -> new ArrayList<>()).add(code);
        double discount = "percentage".equals(coupon.type()) ? coupon.value() : coupon.value();
        log.info("Coupon {} applied to user {}", code, userId);
        return new CouponResult(true, discount, "coupon applied");
    }

    public Coupon getCoupon(String code) {
        if (code == null) {
            return null;
        }
        return coupons.get(code);
    }

    /**
     * Returns 0 for a null or unknown code as well as for an unused coupon.
     */
    public int usageCount(String code) {
        if (code == null) {
            return 0;
        }
        Coupon coupon = coupons.get(code);
        if (coupon == null) {
            return 0;
        }
        return coupon.currentUses();
    }
}
