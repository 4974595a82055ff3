package com.mivetix.core.crashanalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CrashClusterer {

    private final Map<String, CrashCluster> clusters = new ConcurrentHashMap<>();
    private final Map<String, String> crashToCluster = new ConcurrentHashMap<>();

    /**
     * Assign a processed crash to a cluster.
     *
     * @param crash the processed crash
     * @return the cluster the crash was assigned to
     */
    public CrashCluster cluster(ProcessedCrash crash) {
        if (crash == null) {
            return null;
        }

        // Check if a cluster with the same crash type and root cause exists
        String existingClusterId = clusters.values().stream()
                .filter(c -> Objects.equals(c.crashType(), crash.crashType()) && Objects.equals(c.rootCause(), crash.rootCause()))
                .map(CrashCluster::clusterId).findFirst().orElse(null);
        if (existingClusterId != null) {
            CrashCluster existing = clusters.get(existingClusterId);
            if (existing != null) {
                // Refresh the existing cluster with this occurrence
                List<String> ids = new ArrayList<>(existing.crashIds());
                if (!ids.contains(crash.crashId())) {
                    ids.add(crash.crashId());
                }
                CrashCluster updated = new CrashCluster(
                        existingClusterId, existing.crashType(), existing.rootCause(),
                        existing.crashCount() + 1, existing.userCount(),
                        List.copyOf(ids), existing.firstSeen(), System.currentTimeMillis()
                );
                clusters.put(existingClusterId, updated);
                crashToCluster.put(crash.crashId(), existingClusterId);
                return updated;
            }
        }

        // Create a new cluster for this crash
        String clusterId = UUID.randomUUID().toString();
        List<String> ids = List.of(crash.crashId());
        long now = System.currentTimeMillis();
        CrashCluster newCluster = new CrashCluster(
                clusterId, crash.crashType(), crash.rootCause(),
                1, 1, ids, now, now
        );
        clusters.put(clusterId, newCluster);
        crashToCluster.put(crash.crashId(), clusterId);
        return newCluster;
    }

    /**
     * Get a cluster by ID.
     *
     * @param clusterId cluster identifier
     * @return cluster or null
     */
    public CrashCluster getCluster(String clusterId) {
        if (clusterId == null) {
            return null;
        }
        return clusters.get(clusterId);
    }

    /**
     * Merge two clusters into one.
     *
     * @param clusterId1 first cluster
     * @param clusterId2 second cluster
     * @return true if merged, false otherwise
     */
    public boolean mergeClusters(String clusterId1, String clusterId2) {
        if (clusterId1 == null || clusterId2 == null) {
            return false;
        }

        CrashCluster c1 = clusters.get(clusterId1);
        CrashCluster c2 = clusters.get(clusterId2);
        if (c1 == null || c2 == null) {
            return false;
        }

        if (clusterId1.equals(clusterId2)) {
            return false; // same cluster
        }

        // Merge c2 into c1
        List<String> mergedIds = new ArrayList<>();
        mergedIds.addAll(c1.crashIds());
        mergedIds.addAll(c2.crashIds());

        long firstSeen = Math.min(c1.firstSeen(), c2.firstSeen());
        long lastSeen = Math.max(c1.lastSeen(), c2.lastSeen());

        CrashCluster merged = new CrashCluster(
                clusterId1, c1.crashType(), c1.rootCause(),
                c1.crashCount() + c2.crashCount(),
                c1.userCount() + c2.userCount(),
                List.copyOf(mergedIds), firstSeen, lastSeen
        );

        clusters.put(clusterId1, merged);
        clusters.remove(clusterId2);

        // Update crash-to-cluster mapping
        for (String crashId : c2.crashIds()) {
            crashToCluster.put(crashId, clusterId1);
        }

        return true;
    }

    /**
     * Get all clusters.
     *
     * @return list of clusters
     */
    public List<CrashCluster> getClusters() {
        return List.copyOf(clusters.values());
    }

    /**
     * Get the number of crashes in a cluster.
     *
     * @param clusterId cluster identifier
     * @return crash count
     */
    public int getCrashCount(String clusterId) {
        if (clusterId == null) {
            return 0;
        }
        CrashCluster cluster = clusters.get(clusterId);
        return cluster != null ? cluster.crashCount() : 0;
    }
}
