/*
 * Tests SurvivalManager project progress, play sessions and world notes, reading results back
 * through SurvivalStore. Progress is the average of each target's current and required amounts,
 * with each ratio capped at 1. The asserts trace it step by step as targets are added and updated.
 * Sessions and notes are appended in order, and actions on unknown project ids do nothing. Name
 * searches in this class rely on the "Srv" prefix to stay exact.
 */
package com.mivetix.core.survival;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SurvivalManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * Reads the project back from the store each time, so asserts see updates made after p was
     * created.
     */
    private static SurvivalProject stored(SurvivalProject p) { return get(SurvivalStore.class).get(p.projectId()); }

    @Test
    void progressFollowsTheTargets() {
        SurvivalManager manager = get(SurvivalManager.class);
        SurvivalProject p = manager.createProject("SrvBase", "wood", "srv-w1");
        manager.addTarget(p.projectId(), "oak", "Oak", 64);
        manager.updateTargetProgress(p.projectId(), "oak", 32);
        // One target at 32 of 64 gives 0.5.
        assertEquals(0.5, stored(p).progress());
        manager.addTarget(p.projectId(), "stone", "Stone", 10);
        // Adding stone at 0 of 10 averages the two ratios: (0.5 + 0) / 2 = 0.25, not the summed 32
        // / 74.
        assertEquals(0.25, stored(p).progress());
        manager.updateTargetProgress(p.projectId(), "stone", 20);
        // Stone at 20 of 10 counts as 1, so (0.5 + 1) / 2 = 0.75; uncapped it would be 1.25.
        assertEquals(0.75, stored(p).progress());
        // The stored target keeps the raw 20 even though its share of progress is capped.
        assertEquals(List.of(new InventoryTarget("oak", "Oak", 64, 32), new InventoryTarget("stone", "Stone", 10, 20)),
            stored(p).targets());
        manager.updateTargetProgress(p.projectId(), "oak", 64);
        // Both targets complete: (1 + 1) / 2 = 1.0.
        assertEquals(1.0, stored(p).progress());
        // Adding or updating a target on an unknown project creates nothing.
        manager.addTarget("srv-none", "oak", "Oak", 1);
        manager.updateTargetProgress("srv-none", "oak", 1);
        assertNull(get(SurvivalStore.class).get("srv-none"));
    }

    @Test
    void sessionsAreAppendedToTheProject() {
        SurvivalManager manager = get(SurvivalManager.class);
        SurvivalProject p = manager.createProject("SrvSessions", "", "srv-w2");
        SessionRecord first = manager.recordSession(p.projectId(), 90, 300, 2);
        SessionRecord second = manager.recordSession(p.projectId(), 30, 50, 1);
        // The session ends at about the current time and starts 90 minutes earlier, so the span is
        // 5400 seconds.
        assertEquals(90 * 60, Duration.between(first.startTime(), first.endTime()).toSeconds());
        assertEquals(90, first.elapsedMinutes());
        assertTrue(first.endTime().isBefore(Instant.now().plusSeconds(1)));
        assertEquals(List.of(first, second), stored(p).sessions());
        // Recording a session for an unknown project returns null.
        assertNull(manager.recordSession("srv-none", 10, 1, 1));
    }

    @Test
    void notesAreKeptPerWorldAndProjectsAreSearchable() {
        SurvivalManager manager = get(SurvivalManager.class);
        SurvivalStore store = get(SurvivalStore.class);
        WorldNote chest = manager.addNote("srv-w3", "chest", "here", "loot", 1, 2, 3);
        WorldNote portal = manager.addNote("srv-w3", "portal", "nether", "travel", 4, 5, 6);
        manager.addNote("srv-w4", "farm", "wheat", "food", 0, 0, 0);
        // Notes are kept per world in insertion order, so the srv-w4 note is not listed here.
        assertEquals(List.of(chest, portal), store.getWorldNotes("srv-w3"));
        // An unknown world gives an empty list, not null.
        assertEquals(List.of(), store.getWorldNotes("srv-none"));
        SurvivalProject p = manager.createProject("SrvSearchCastle", "", "srv-w3");
        manager.createProject("SrvSearchFarm", "", "srv-w3");
        // Search ignores case and matches part of a name: "srvsearchcas" finds only
        // "SrvSearchCastle".
        assertEquals(List.of(p.projectId()), store.search("srvsearchcas").stream().map(SurvivalProject::projectId).toList());
        assertEquals(2, store.search("SrvSearch").size());
        assertTrue(store.getAll().stream().anyMatch(x -> x.projectId().equals(p.projectId())));
    }
}
