/*
 * Tests the roadmap service, covering how items are created, listed, searched and moved between
 * statuses. Dependencies between items are stored on the items and checked for cycles, milestones
 * are planned and completed, and a standalone dependency graph computes a critical path. Most
 * tests use the shared service, so they create their own rm- items, look them up by id through the
 * item helper, and compare report counts before and after.
 */
package com.mivetix.core.roadmap;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RoadmapManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static RoadmapManager roadmap() { return Hero.services().resolve(RoadmapManager.class); }

    /**
     * Re-reads an item by id from the current roadmap list and fails the test if it is absent, so
     * assertions see the stored state rather than the object returned at creation.
     */
    private static RoadmapItem item(RoadmapManager m, String id) {
        return m.getRoadmap().stream().filter(i -> i.itemId().equals(id)).findFirst().orElseThrow();
    }

    @Test
    void itemsAreCreatedListedAndUpdated() {
        RoadmapManager m = roadmap();
        RoadmapItem a = m.createRoadmapItem("rm-Cloud saves", "Sync saves", "HIGH", "rm-ann");
        RoadmapItem b = m.createRoadmapItem("rm-Voice chat", "Proximity voice", "LOW", "rm-bob");
        assertTrue(a.itemId().startsWith("item-"));
        // A new item starts as PLANNED whatever its priority.
        assertEquals("PLANNED", a.status());
        assertTrue(m.getRoadmap().containsAll(List.of(a, b)));
        assertTrue(m.updateItemStatus(a.itemId(), "IN_PROGRESS"));
        assertEquals("IN_PROGRESS", item(m, a.itemId()).status());
        assertTrue(m.getPlanner().listByStatus("IN_PROGRESS").stream().anyMatch(i -> i.itemId().equals(a.itemId())));
        // The search matches description text without regard to case, so proximity finds only
        // Proximity voice.
        assertEquals(List.of(b), m.getPlanner().search("proximity"));
        // An unknown item id makes the update return false.
        assertFalse(m.updateItemStatus("item-none", "DONE"));
    }

    @Test
    void dependenciesAreStoredOnTheItemAndCyclesRefused() {
        RoadmapManager m = roadmap();
        String one = m.createRoadmapItem("rm-Base", "", "HIGH", "rm").itemId();
        String two = m.createRoadmapItem("rm-Top", "", "HIGH", "rm").itemId();
        // addDependency(two, one) means two depends on one, and the dependency id is kept on two's
        // record.
        assertTrue(m.addDependency(two, one));
        assertEquals(List.of(one), m.getDependencies(two).stream().map(RoadmapItem::itemId).toList());
        assertEquals(List.of(one), item(m, two).dependencyIds());
        // Changing the status must leave the stored dependency list intact.
        m.updateItemStatus(two, "BLOCKED");
        assertEquals(List.of(one), item(m, two).dependencyIds());
        // The reverse edge would form a cycle and a self-edge is one, so both are refused and one
        // keeps no dependencies.
        assertFalse(m.addDependency(one, two));
        assertFalse(m.addDependency(one, one));
        assertEquals(List.of(), item(m, one).dependencyIds());
        assertFalse(m.getDependencyGraph().hasCycle());
    }

    @Test
    void milestonesArePlannedAndUpdated() {
        RoadmapManager m = roadmap();
        // One day ahead in milliseconds, so the milestone counts as upcoming until it is
        // completed.
        long later = System.currentTimeMillis() + 86_400_000L;
        Milestone ms = m.createMilestone("rm-Beta", "2.0", later);
        assertTrue(ms.milestoneId().startsWith("milestone-"));
        assertEquals("PLANNED", ms.status());
        assertTrue(m.getMilestones().contains(ms));
        assertTrue(m.getMilestonePlanner().getUpcomingMilestones().contains(ms));
        // Marking it COMPLETED removes it from the upcoming list even though its date is still
        // ahead.
        m.getMilestonePlanner().updateMilestone(ms.milestoneId(), "rm-Beta", "2.0", later, "COMPLETED");
        assertFalse(m.getMilestonePlanner().getUpcomingMilestones().stream().anyMatch(x -> x.milestoneId().equals(ms.milestoneId())));
    }

    @Test
    void criticalPathFollowsTheLongestChain() {
        // A fresh graph rather than the shared one, so the path holds only these three items.
        DependencyGraph graph = new DependencyGraph();
        graph.addDependency("item-3", "item-2");
        graph.addDependency("item-1", "item-3");
        // item-1 depends on item-3, which depends on item-2, so the longest chain runs from item-1
        // down to the base item-2.
        assertEquals(List.of("item-1", "item-3", "item-2"), graph.getCriticalPath());
        assertFalse(graph.hasCycle());
        // item-2 depending on item-1 would close the chain into a loop, so the edge is refused.
        assertFalse(graph.addDependency("item-2", "item-1"));
    }

    @Test
    void reportCountsItemsMilestonesAndDependencies() {
        RoadmapManager m = roadmap();
        RoadmapReport before = m.getDiagnostics().generateReport();
        String x = m.createRoadmapItem("rm-X", "", "LOW", "rm").itemId();
        String y = m.createRoadmapItem("rm-Y", "", "LOW", "rm").itemId();
        m.addDependency(y, x);
        // A target date of 0 is accepted, and the milestone still counts toward the total.
        m.createMilestone("rm-GA", "3.0", 0);
        RoadmapReport after = m.getDiagnostics().generateReport();
        assertEquals(before.totalItems() + 2, after.totalItems());
        assertEquals(before.totalDependencies() + 1, after.totalDependencies());
        assertEquals(before.totalMilestones() + 1, after.totalMilestones());
    }
}
