/*
 * Creates and stores milestones in a concurrent map keyed by generated id, replacing whole records
 * on update because Milestone is immutable. Queries return new lists sorted by creation time or by
 * target date, and progress is derived from the stored status.
 */
package com.mivetix.core.roadmap;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * Thread-safe milestone planning and management.
 */
public class MilestonePlanner {
    private final ConcurrentHashMap<String, Milestone> milestones = new ConcurrentHashMap<>();
    private final AtomicLong idCounter = new AtomicLong(0);

    public Milestone createMilestone(String name, String targetVersion, long targetDate) {
        // The counter starts at 0 and is incremented before use, so ids run milestone-1,
        // milestone-2 and so on.
        String milestoneId = "milestone-" + idCounter.incrementAndGet();
        long now = Instant.now().toEpochMilli();
        Milestone milestone = new Milestone(
            milestoneId, name, targetVersion, targetDate,
            now, "PLANNED", List.of()
        );
        milestones.put(milestoneId, milestone);
        return milestone;
    }

    public Milestone getMilestone(String milestoneId) {
        return milestones.get(milestoneId);
    }

    public Milestone updateMilestone(String milestoneId, String name, String targetVersion, long targetDate, String status) {
        // Returns null for an unknown id; createdAt and itemIds carry over while every other field
        // is taken from the arguments.
        Milestone existing = milestones.get(milestoneId);
        if (existing == null) return null;
        Milestone updated = new Milestone(
            milestoneId, name, targetVersion, targetDate,
            existing.createdAt(), status, existing.itemIds()
        );
        milestones.put(milestoneId, updated);
        return updated;
    }

    public List<Milestone> listMilestones() {
        List<Milestone> result = new ArrayList<>(milestones.values());
        Collections.sort(result, (a, b) -> Long.compare(a.createdAt(), b.createdAt()));
        return result;
    }

    public List<Milestone> getUpcomingMilestones() {
        long now = Instant.now().toEpochMilli();
        // Keeps milestones whose target date is strictly after now and whose status is not
        // COMPLETED, earliest target first.
        return milestones.values().stream()
            .filter(m -> m.targetDate() > now && !"COMPLETED".equals(m.status()))
            .sorted((a, b) -> Long.compare(a.targetDate(), b.targetDate()))
            .collect(Collectors.toList());
    }

    public double getMilestoneProgress(String milestoneId) {
        Milestone milestone = milestones.get(milestoneId);
        // Unknown milestones and those with no item ids give 0.0; otherwise COMPLETED gives 1.0
        // and any other status gives 0.5.
        if (milestone == null || milestone.itemIds() == null || milestone.itemIds().isEmpty()) {
            return 0.0;
        }
        return "COMPLETED".equals(milestone.status()) ? 1.0 : 0.5;
    }
}
