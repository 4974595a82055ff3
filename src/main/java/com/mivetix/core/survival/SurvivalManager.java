/*
 * Creates and changes survival projects held in SurvivalStore, and adds world notes to the store.
 * Projects are immutable, so every change reads the project, builds a new one and stores it back
 * under the same id. Progress is recomputed from the targets whenever targets change.
 */
package com.mivetix.core.survival;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SurvivalManager {
    private static final Logger log = LoggerFactory.getLogger(SurvivalManager.class);
    private final SurvivalStore store;

    public SurvivalManager(SurvivalStore store) { this.store = store; }

    /**
     * New projects start with empty target, note and session lists and progress 0.0.
     */
    public SurvivalProject createProject(String name, String description, String worldId) {
        SurvivalProject project = new SurvivalProject(
            UUID.randomUUID().toString(), name, description, worldId,
            new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 0.0, Instant.now()
        );
        store.add(project);
        log.info("Survival project created: {}", name);
        return project;
    }

    /**
     * Unknown project ids are ignored. The new target starts at current 0, and progress is
     * recalculated because SurvivalProject.addTarget copies the old value.
     */
    public void addTarget(String projectId, String itemId, String itemName, int required) {
        SurvivalProject p = store.get(projectId);
        if (p == null) return;
        SurvivalProject added = p.addTarget(new InventoryTarget(itemId, itemName, required, 0));
        store.add(new SurvivalProject(added.projectId(), added.name(), added.description(), added.worldId(),
            added.targets(), added.notes(), added.sessions(), calculateProgress(added.targets()), added.created()));
        log.info("Target added to {}: {} x{}", p.name(), itemName, required);
    }

    /**
     * Every target with a matching itemId is updated, not just the first. An unmatched itemId
     * still rewrites the project with the same progress.
     */
    public void updateTargetProgress(String projectId, String itemId, int current) {
        SurvivalProject p = store.get(projectId);
        if (p == null) return;
        var targets = new ArrayList<>(p.targets());
        for (int i = 0; i < targets.size(); i++) {
            if (targets.get(i).itemId().equals(itemId)) {
                targets.set(i, targets.get(i).withCurrent(current));
            }
        }
        store.add(new SurvivalProject(p.projectId(), p.name(), p.description(), p.worldId(),
            List.copyOf(targets), p.notes(), p.sessions(), calculateProgress(targets), p.created()));
    }

    /**
     * The note goes into the store's per-world list keyed by worldId; no project's notes list is
     * touched.
     */
    public WorldNote addNote(String worldId, String title, String content, String category, double x, double y, double z) {
        WorldNote note = new WorldNote(UUID.randomUUID().toString(), worldId, title, content, category, x, y, z, Instant.now());
        store.addWorldNote(note);
        log.info("World note added: {} in {}", title, worldId);
        return note;
    }

    /**
     * Returns null for an unknown project. The start time is now minus elapsedMinutes × 60
     * seconds, e.g. 90 minutes gives a start 5400 seconds earlier; two separate now() calls make
     * the span differ slightly from exact. Progress is carried over unchanged.
     */
    public SessionRecord recordSession(String projectId, long elapsedMinutes, int resourcesCollected, int objectivesCompleted) {
        SurvivalProject p = store.get(projectId);
        if (p == null) return null;
        SessionRecord s = new SessionRecord(UUID.randomUUID().toString(),
            Instant.now().minusSeconds(elapsedMinutes * 60), Instant.now(),
            elapsedMinutes, resourcesCollected, objectivesCompleted);
        store.add(p.addSession(s));
        log.info("Session recorded for {}: {} min", p.name(), elapsedMinutes);
        return s;
    }

    /**
     * Average of per-target fractions, where a target whose isComplete() is true counts as 1.0.
     * E.g. one target at 5 of 10 (0.5) and one complete target (1.0) give (0.5 + 1.0) / 2 = 0.75.
     * No targets gives 0.
     */
    private double calculateProgress(List<InventoryTarget> targets) {
        if (targets.isEmpty()) return 0;
        return targets.stream().mapToDouble(t -> t.isComplete() ? 1.0 : (double) t.current() / t.required()).sum() / targets.size();
    }
}
