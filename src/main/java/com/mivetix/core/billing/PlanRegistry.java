package com.mivetix.core.billing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Dang ky ke hoach.
 */
public class PlanRegistry {

    private static final Logger log = LoggerFactory.getLogger(PlanRegistry.class);

    private final ConcurrentHashMap<String, Plan> plans = new ConcurrentHashMap<>();

    /**
     * Dang ky plan moi.
     *
     * @param plan thong tin plan
     * @return true neu thanh cong
     */
    public boolean registerPlan(Plan plan) {
        if (plan == null || plan.id() == null) {
            log.warn("Cannot register null plan or plan with null id");
            return false;
        }
        if (plans.containsKey(plan.id())) {
            log.warn("Plan with id {} already registered", plan.id());
            return false;
        }
        plans.put(plan.id(), plan);
        log.debug("Registered plan: {} ({})", plan.name(), plan.id());
        return true;
    }

    /**
     * Huy dang ky plan.
     *
     * @param planId plan ID
     * @return true neu thanh cong
     */
    public boolean unregisterPlan(String planId) {
        if (planId == null) {
            return false;
        }
        Plan removed = plans.remove(planId);
        if (removed != null) {
            log.debug("Unregistered plan: {}", planId);
            return true;
        }
        return false;
    }

    /**
     * Lay plan theo ID.
     *
     * @param planId plan ID
     * @return Plan hoac null
     */
    public Plan getPlan(String planId) {
        if (planId == null) {
            return null;
        }
        return plans.get(planId);
    }

    /**
     * Lay tat ca plan.
     *
     * @return danh sach plan
     */
    public List<Plan> allPlans() {
        return new ArrayList<>(plans.values());
    }

    /**
     * Tim plan theo tier.
     *
     * @param tier ten tier
     * @return danh sach plan
     */
    public List<Plan> findByTier(String tier) {
        if (tier == null) {
            return List.of();
        }
        return plans.values().stream()
                .filter(p -> tier.equals(p.tier()))
                .collect(Collectors.toList());
    }

    /**
     * Lay so luong plan.
     *
     * @return so plan
     */
    public int count() {
        return plans.size();
    }

    /**
     * Ke hoach.
     */
    public record Plan(
            String id,
            String name,
            String tier,
            double price,
            String currency,
            int durationDays
    ) {
    }
}
