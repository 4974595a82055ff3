/*
 * Keeps projects in memory, with their assets and milestones in separate maps keyed by the same
 * project id. put and remove keep the three maps in step. The asset and milestone methods work on
 * ids alone and do not check that a project exists. List reads return immutable copies, so callers
 * cannot change the stored lists through them.
 */
package com.mivetix.core.creatortoolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class CreatorStore {

    private final Map<String, CreatorProject> projects = new ConcurrentHashMap<>();
    private final Map<String, List<CreatorAsset>> projectAssets = new ConcurrentHashMap<>();
    private final Map<String, List<ProjectMilestone>> projectMilestones = new ConcurrentHashMap<>();

    public void put(CreatorProject project) {
        projects.put(project.projectId(), project);
        // putIfAbsent keeps the existing lists when the same project is put again, so saving a
        // project a second time does not wipe its assets or milestones.
        projectAssets.putIfAbsent(project.projectId(), new ArrayList<>());
        projectMilestones.putIfAbsent(project.projectId(), new ArrayList<>());
    }

    public Optional<CreatorProject> get(String projectId) {
        return Optional.ofNullable(projects.get(projectId));
    }

    public CreatorProject remove(String projectId) {
        projectAssets.remove(projectId);
        projectMilestones.remove(projectId);
        return projects.remove(projectId);
    }

    public List<CreatorProject> list() {
        return List.copyOf(projects.values());
    }

    public int count() {
        return projects.size();
    }

    /**
     * Matches a case-insensitive substring in the name or the description; for example, "Trail"
     * finds a project named "My trailer". An empty query matches every project.
     */
    public List<CreatorProject> search(String query) {
        String lower = query.toLowerCase();
        return projects.values().stream()
            .filter(p -> p.name().toLowerCase().contains(lower)
                || p.description().toLowerCase().contains(lower))
            .collect(Collectors.toUnmodifiableList());
    }

    public void addAsset(String projectId, CreatorAsset asset) {
        // Creates an empty list on first use, even for an id that has no project.
        projectAssets.computeIfAbsent(projectId, k -> new ArrayList<>()).add(asset);
    }

    public List<CreatorAsset> getAssets(String projectId) {
        return List.copyOf(projectAssets.getOrDefault(projectId, List.of()));
    }

    public void addMilestone(String projectId, ProjectMilestone milestone) {
        projectMilestones.computeIfAbsent(projectId, k -> new ArrayList<>()).add(milestone);
    }

    public List<ProjectMilestone> getMilestones(String projectId) {
        return List.copyOf(projectMilestones.getOrDefault(projectId, List.of()));
    }

    /**
     * Replaces the first milestone with a matching id in place and then stops; an unknown project
     * or id leaves everything unchanged.
     */
    public void updateMilestone(String projectId, String milestoneId, ProjectMilestone updated) {
        List<ProjectMilestone> milestones = projectMilestones.get(projectId);
        if (milestones != null) {
            for (int i = 0; i < milestones.size(); i++) {
                if (milestones.get(i).milestoneId().equals(milestoneId)) {
                    milestones.set(i, updated);
                    break;
                }
            }
        }
    }

    public boolean hasProject(String projectId) {
        return projects.containsKey(projectId);
    }
}
