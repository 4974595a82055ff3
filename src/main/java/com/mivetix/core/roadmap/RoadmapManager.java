/*
 * Builds its own planner, milestone planner, dependency graph and diagnostics and routes each call
 * to them, bumping a diagnostics counter after each creation and each accepted dependency.
 * Accepted dependency edges are copied back into the item's dependencyIds so the planner's records
 * match the graph.
 */
package com.mivetix.core.roadmap;

import java.util.List;
import java.util.stream.Collectors;

/**
 * High-level roadmap management facade.
 */
public class RoadmapManager {
    private final RoadmapPlanner planner;
    private final MilestonePlanner milestonePlanner;
    private final DependencyGraph dependencyGraph;
    private final RoadmapDiagnostics diagnostics;

    public RoadmapManager() {
        this.planner = new RoadmapPlanner();
        this.milestonePlanner = new MilestonePlanner();
        this.dependencyGraph = new DependencyGraph();
        this.diagnostics = new RoadmapDiagnostics();
    }

    public RoadmapItem createRoadmapItem(String title, String description, String priority, String owner) {
        RoadmapItem item = planner.createItem(title, description, priority, owner);
        diagnostics.recordItemCreated();
        return item;
    }

    public Milestone createMilestone(String name, String targetVersion, long targetDate) {
        Milestone milestone = milestonePlanner.createMilestone(name, targetVersion, targetDate);
        // The milestone counter is bumped here, when the milestone is created.
        diagnostics.recordMilestoneReached();
        return milestone;
    }

    public List<RoadmapItem> getRoadmap() {
        return planner.getAllItems();
    }

    public boolean updateItemStatus(String itemId, String status) {
        RoadmapItem existing = planner.getItem(itemId);
        if (existing == null) return false;
        // Only the status changes; the other fields are passed back unchanged and updateItem keeps
        // the stored dependency ids.
        planner.updateItem(itemId, existing.title(), existing.description(), existing.priority(), status, existing.owner());
        return true;
    }

    public boolean addDependency(String itemId, String dependsOnId) {
        boolean added = dependencyGraph.addDependency(itemId, dependsOnId);
        if (added) {
            diagnostics.recordDependencyAdded();
            // The graph's full sorted list for itemId replaces the item's dependencyIds; if itemId
            // has no planner item, setDependencies does nothing while the edge stays in the graph.
            planner.setDependencies(itemId, dependencyGraph.getDependencies(itemId));
        }
        return added;
    }

    public List<RoadmapItem> getDependencies(String itemId) {
        List<String> depIds = dependencyGraph.getDependencies(itemId);
        return depIds.stream()
            .map(id -> planner.getItem(id))
            .filter(i -> i != null)
            .collect(Collectors.toList());
    }

    public List<Milestone> getMilestones() {
        return milestonePlanner.listMilestones();
    }

    /**
     * These return the shared instances, so calls made through them are not counted in
     * diagnostics.
     */
    public RoadmapPlanner getPlanner() { return planner; }
    public MilestonePlanner getMilestonePlanner() { return milestonePlanner; }
    public DependencyGraph getDependencyGraph() { return dependencyGraph; }
    public RoadmapDiagnostics getDiagnostics() { return diagnostics; }
}
