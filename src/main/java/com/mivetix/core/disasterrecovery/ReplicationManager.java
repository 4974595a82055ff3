/*
 * Tracks replicas by id with their region and a lag value, lists them by region and swaps roles
 * between two replicas. The two maps share keys: adding and removing update both.
 */
package com.mivetix.core.disasterrecovery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReplicationManager {

    private final ConcurrentHashMap<String, String> replicas = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> replicaLag = new ConcurrentHashMap<>();

    public void addReplica(String replicaId, String region) {
        replicas.put(replicaId, region);
        replicaLag.put(replicaId, 0L);
    }

    public void removeReplica(String replicaId) {
        replicas.remove(replicaId);
        replicaLag.remove(replicaId);
    }

    public List<String> getReplicas(String region) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : replicas.entrySet()) {
            // Exact match, so a replica moved to "eu-standby" is not listed under "eu".
            if (entry.getValue().equals(region)) {
                result.add(entry.getKey());
            }
        }
        Collections.sort(result);
        return result;
    }

    public long checkReplicationLag(String replicaId) {
        // Unknown ids give -1; known ones hold 0, since this class sets no other value.
        return replicaLag.getOrDefault(replicaId, -1L);
    }

    public boolean switchover(String sourceReplica, String targetReplica) {
        // Example: source r1 in "eu" and target r2 in "us" leave r2 in "eu" and r1 in
        // "eu-standby".
        if (replicas.containsKey(sourceReplica) && replicas.containsKey(targetReplica)) {
            String region = replicas.get(sourceReplica);
            replicas.put(targetReplica, region);
            replicas.put(sourceReplica, region + "-standby");
            replicaLag.put(targetReplica, 0L);
            return true;
        }
        return false;
    }

    public int replicaCount() {
        return replicas.size();
    }
}
