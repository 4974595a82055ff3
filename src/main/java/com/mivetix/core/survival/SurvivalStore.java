/*
 * In-memory map of projects by id plus per-world note lists, shared by SurvivalManager for every
 * read and write-back.
 */
package com.mivetix.core.survival;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class SurvivalStore {
    private final Map<String, SurvivalProject> projects = new ConcurrentHashMap<>();
    private final Map<String, List<WorldNote>> worldNotes = new ConcurrentHashMap<>();

    /**
     * Replaces any project with the same id, which is how updated copies overwrite older ones.
     */
    public void add(SurvivalProject project) { projects.put(project.projectId(), project); }
    public void remove(String projectId) { projects.remove(projectId); }
    public SurvivalProject get(String projectId) { return projects.get(projectId); }
    /**
     * Immutable snapshot; later changes to the store do not show in it.
     */
    public List<SurvivalProject> getAll() { return List.copyOf(projects.values()); }
    /**
     * Case-insensitive substring match on project name only; a null query throws
     * NullPointerException.
     */
    public List<SurvivalProject> search(String query) {
        String q = query.toLowerCase();
        return projects.values().stream().filter(p -> p.name().toLowerCase().contains(q)).collect(Collectors.toList());
    }
    public int count() { return projects.size(); }
    /**
     * Empties both projects and world notes.
     */
    public void clear() { projects.clear(); worldNotes.clear(); }

    public void addWorldNote(WorldNote note) {
        // computeIfAbsent makes one shared copy-on-write list per world, even under concurrent
        // first adds.
        worldNotes.computeIfAbsent(note.worldId(), k -> new CopyOnWriteArrayList<>()).add(note);
    }
    /**
     * Returns the live list or an immutable empty one; callers must not rely on being able to add
     * to the result.
     */
    public List<WorldNote> getWorldNotes(String worldId) { return worldNotes.getOrDefault(worldId, List.of()); }
    /**
     * Unknown worlds or note ids are ignored.
     */
    public void removeWorldNote(String worldId, String noteId) {
        var list = worldNotes.get(worldId);
        if (list != null) list.removeIf(n -> n.noteId().equals(noteId));
    }
}
