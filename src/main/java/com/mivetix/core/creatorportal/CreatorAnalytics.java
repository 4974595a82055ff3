/*
 * Counts per-project events in concurrent maps of AtomicLong counters, each created on the first
 * recorded event for that project. Readers fall back to zero for unseen projects, and
 * getProjectAnalytics copies four counters into one ProjectAnalytics, reading them one at a time,
 * so the snapshot is not atomic across the maps.
 */
package com.mivetix.core.creatorportal;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class CreatorAnalytics {
    private final Map<String, AtomicLong> downloadCounts = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> installCounts = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> viewCounts = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> visitorCounts = new ConcurrentHashMap<>();

    public ProjectAnalytics getProjectAnalytics(String projectId) {
        return new ProjectAnalytics(
                projectId,
                downloadCounts.getOrDefault(projectId, new AtomicLong()).get(),
                installCounts.getOrDefault(projectId, new AtomicLong()).get(),
                viewCounts.getOrDefault(projectId, new AtomicLong()).get(),
                visitorCounts.getOrDefault(projectId, new AtomicLong()).get()
        );
    }

    public void recordDownload(String projectId, String version) {
        // computeIfAbsent inserts at most one counter per key, so concurrent first downloads all
        // increment the same AtomicLong.
        downloadCounts.computeIfAbsent(projectId, k -> new AtomicLong()).incrementAndGet();
    }

    public void recordInstall(String projectId, String version) {
        installCounts.computeIfAbsent(projectId, k -> new AtomicLong()).incrementAndGet();
    }

    public long getDownloadCount(String projectId) {
        // The default counter is never stored, so reads do not add keys.
        return downloadCounts.getOrDefault(projectId, new AtomicLong()).get();
    }

    public long getInstallCount(String projectId) {
        return installCounts.getOrDefault(projectId, new AtomicLong()).get();
    }

    /**
     * Sorts by download count, highest first, then keeps the first limit ids: counts a=5, b=9, c=2
     * with limit 2 give [b, a]. Tie order is not defined, and a negative limit makes Stream.limit
     * throw.
     */
    public List<String> getTopProjects(int limit) {
        return downloadCounts.entrySet().stream()
                .sorted((a, b) -> Long.compare(b.getValue().get(), a.getValue().get()))
                .limit(limit)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }
}
