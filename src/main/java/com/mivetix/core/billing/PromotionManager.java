package com.mivetix.core.billing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Quan ly ma khuyen mai — kiem tra, ap dung, theo doi.
 */
public class PromotionManager {

    private static final Logger log = LoggerFactory.getLogger(PromotionManager.class);

    private final ConcurrentHashMap<String, Promotion> promotions = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AtomicInteger> usageCounts = new ConcurrentHashMap<>();

    /**
     * Tao ma khuyen mai moi.
     *
     * @param code ma code
     * @param type loai (percentage/fixed)
     * @param value gia tri
     * @param maxUses so lan su dung toi da
     * @return Promotion moi tao
     */
    public Promotion createPromo(String code, String type, double value, int maxUses) {
        if (code == null || type == null) {
            log.warn("Cannot create promo with null fields");
            return null;
        }
        if (promotions.containsKey(code)) {
            log.warn("Promo code {} already exists", code);
            return null;
        }
        Promotion promo = new Promotion(code, type, value, maxUses, 0);
        promotions.put(code, promo);
        usageCounts.put(code, new AtomicInteger(0));
        log.debug("Created promo: {} (type={}, value={})", code, type, value);
        return promo;
    }

    /**
     * Kiem tra ma khuyen mai hop le.
     *
     * @param code ma code
     * @return true neu hop le
     */
    public boolean validatePromo(String code) {
        if (code == null) {
            return false;
        }
        Promotion promo = promotions.get(code);
        if (promo == null) {
            return false;
        }
        AtomicInteger usage = usageCounts.get(code);
        int currentUses = usage != null ? usage.get() : 0;
        return currentUses < promo.maxUses();
    }

    /**
     * Ap dung ma khuyen mai cho user.
     *
     * @param code ma code
     * @param userId user ID
     * @return PromoResult
     */
    public PromoResult applyPromo(String code, String userId) {
        if (code == null || userId == null) {
            return new PromoResult(false, 0.0, "Invalid code or user");
        }
        if (!validatePromo(code)) {
            return new PromoResult(false, 0.0, "Promo code invalid or exhausted");
        }
        Promotion promo = promotions.get(code);
        AtomicInteger usage = usageCounts.computeIfAbsent(code, k -> new AtomicInteger());
        usage.incrementAndGet();
        promotions.put(code, new Promotion(promo.code(), promo.type(), promo.value(), promo.maxUses(), usage.get()));

        double discount;
        switch (promo.type()) {
            case "percentage":
                discount = promo.value();
                break;
            case "fixed":
                discount = promo.value();
                break;
            default:
                discount = 0;
                break;
        }

        log.debug("Promo {} applied by user {} for {} discount", code, userId, discount);
        return new PromoResult(true, discount, "Promo applied");
    }

    /**
     * Lay promotion theo ma.
     *
     * @param code ma code
     * @return Promotion hoac null
     */
    public Promotion getPromo(String code) {
        if (code == null) {
            return null;
        }
        return promotions.get(code);
    }

    /**
     * Lay so luong su dung cua promo.
     *
     * @param code ma code
     * @return so lan su dung
     */
    public int usageCount(String code) {
        if (code == null) {
            return 0;
        }
        AtomicInteger usage = usageCounts.get(code);
        return usage != null ? usage.get() : 0;
    }

    /**
     * Khuyen mai.
     */
    public record Promotion(
            String code,
            String type,
            double value,
            int maxUses,
            int currentUses
    ) {
    }

    /**
     * Ket qua ap dung promo.
     */
    public record PromoResult(boolean valid, double discount, String message) {
    }
}
