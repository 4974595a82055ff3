/*
 * Groups a fixed set of components under a random UUID, with an ordered list of text steps and a
 * mutable lifecycle state that starts at PENDING. The constructor copies the given list and the
 * getters return immutable copies, so the plan's contents change only through addStep and
 * setState.
 */
package com.mivetix.core.update;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UpdatePlan {

    private final String id;
    private final List<UpdateComponent> components;
    private final List<String> steps;
    private UpdatePlanState state;

    public enum UpdatePlanState { PENDING, PLANNING, READY, IN_PROGRESS, COMPLETED, FAILED }

    public UpdatePlan(List<UpdateComponent> components) {
        this.id = UUID.randomUUID().toString();
        this.components = new ArrayList<>(components);
        this.steps = new ArrayList<>();
        this.state = UpdatePlanState.PENDING;
    }

    public void addStep(String step) {
        steps.add(step);
    }

    public String id() { return id; }
    public List<UpdateComponent> components() { return List.copyOf(components); }
    public List<String> steps() { return List.copyOf(steps); }
    public UpdatePlanState state() { return state; }
    public void setState(UpdatePlanState s) { this.state = s; }
    public int componentCount() { return components.size(); }
    /**
     * Counts one mebibyte per component, computed in int arithmetic and then widened to long, so
     * three components give 3 * 1024 * 1024 = 3,145,728.
     */
    public long totalSize() { return components.size() * 1024 * 1024; }
}
