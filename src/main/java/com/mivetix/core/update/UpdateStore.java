/*
 * Holds two independent concurrent maps, one of available components keyed by component id and one
 * of plans keyed by plan id, with snapshot list accessors. Adding a component or saving a plan
 * under an existing id replaces the stored entry.
 */
package com.mivetix.core.update;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateStore {

    private final Map<String, UpdateComponent> available = new ConcurrentHashMap<>();
    private final Map<String, UpdatePlan> plans = new ConcurrentHashMap<>();

    public void addComponent(UpdateComponent component) {
        available.put(component.id(), component);
    }

    public UpdateComponent getComponent(String componentId) {
        return available.get(componentId);
    }

    public List<UpdateComponent> getAvailable() {
        return List.copyOf(available.values());
    }

    public void savePlan(UpdatePlan plan) {
        plans.put(plan.id(), plan);
    }

    public UpdatePlan getPlan(String planId) {
        return plans.get(planId);
    }

    public List<UpdatePlan> getPlans() {
        return List.copyOf(plans.values());
    }

    public int componentCount() {
        return available.size();
    }

    public int planCount() {
        return plans.size();
    }

    /**
     * The two clears are separate operations, so a concurrent reader can find the components gone
     * while the plans are still present.
     */
    public void clear() {
        available.clear();
        plans.clear();
    }
}
