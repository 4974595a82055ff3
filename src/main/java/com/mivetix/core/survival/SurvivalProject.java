/*
 * Immutable survival project whose add methods return a copy with one more target, note or
 * session, every other field unchanged.
 */
package com.mivetix.core.survival;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public record SurvivalProject(
    String projectId,
    String name,
    String description,
    String worldId,
    List<InventoryTarget> targets,
    List<WorldNote> notes,
    List<SessionRecord> sessions,
    double progress,
    Instant created
) {
    /**
     * Each add copies the list, appends one item and wraps it with List.copyOf, so the stored
     * lists cannot be modified and reject null elements. progress is kept as is; the caller must
     * recompute it when targets change.
     */
    public SurvivalProject addTarget(InventoryTarget t) {
        var list = new ArrayList<>(targets); list.add(t);
        return new SurvivalProject(projectId, name, description, worldId, List.copyOf(list), notes, sessions, progress, created);
    }
    public SurvivalProject addNote(WorldNote n) {
        var list = new ArrayList<>(notes); list.add(n);
        return new SurvivalProject(projectId, name, description, worldId, targets, List.copyOf(list), sessions, progress, created);
    }
    public SurvivalProject addSession(SessionRecord s) {
        var list = new ArrayList<>(sessions); list.add(s);
        return new SurvivalProject(projectId, name, description, worldId, targets, notes, List.copyOf(list), progress, created);
    }
}
