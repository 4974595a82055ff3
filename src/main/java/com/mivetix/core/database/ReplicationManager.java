/*
 * Keeps a list of replica URLs and the current primary URL, both seeded in the constructor with
 * two replicas and one primary. Replicas can be added (duplicates are ignored) or removed.
 * switchover promotes a URL only if it is on the replica list, and leaves that list unchanged.
 * Health is a replica count check and lag is a random value, so neither contacts a server.
 */
package com.mivetix.core.database;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Manages database replication.
 */
public class ReplicationManager {
    private static final Logger log = LoggerFactory.getLogger(ReplicationManager.class);

    private final CopyOnWriteArrayList<String> replicas;
    /**
     * volatile so that a switchover made on one thread is visible to getPrimary on other threads.
     */
    private volatile String primary;

    public ReplicationManager() {
        this.replicas = new CopyOnWriteArrayList<>();
        this.primary = "primary://localhost:5432";
        this.replicas.add("replica://replica1:5432");
        this.replicas.add("replica://replica2:5432");
    }

    /**
     * Add a replica.
     */
    public void addReplica(String replicaUrl) {
        if (replicaUrl != null && !replicas.contains(replicaUrl)) {
            replicas.add(replicaUrl);
            log.info("Added replica: {}", replicaUrl);
        }
    }

    /**
     * Remove a replica.
     */
    public void removeReplica(String replicaUrl) {
        if (replicaUrl != null) {
            // Logged even when the URL was not present.
            replicas.remove(replicaUrl);
            log.info("Removed replica: {}", replicaUrl);
        }
    }

    /**
     * Get all replicas.
     */
    public List<String> getReplicas() {
        return List.copyOf(replicas);
    }

    /**
     * Check replication lag for a replica.
     */
    public long checkReplicationLag(String replicaUrl) {
        if (replicaUrl == null) {
            return -1;
        }

        // -1 marks a null or unregistered replica; otherwise the value is a random 0 to 4999 ms.
        if (!replicas.contains(replicaUrl)) {
            return -1;
        }

        // Simulate lag
        return ThreadLocalRandom.current().nextLong(0, 5000);
    }

    /**
     * Check if replication is healthy.
     */
    public boolean isReplicationHealthy() {
        // Healthy when at least 2 replicas are registered
        return replicas.size() >= 2;
    }

    /**
     * Switchover to a new primary.
     */
    public boolean switchover(String newPrimaryUrl) {
        if (newPrimaryUrl == null) {
            return false;
        }

        if (!replicas.contains(newPrimaryUrl)) {
            log.warn("Cannot switchover to unknown replica: {}", newPrimaryUrl);
            return false;
        }

        // The former primary is not added to the replicas, and the promoted URL stays on the
        // replica list.
        this.primary = newPrimaryUrl;
        log.info("Switched primary to {}", newPrimaryUrl);
        return true;
    }

    /**
     * Get the current primary.
     */
    public String getPrimary() {
        return primary;
    }
}
