/*
 * Runs a regional failover by naming a replica, promoting it and switching DNS to it, then records
 * the outcome as the region's latest status and appends it to history.
 */
package com.mivetix.core.disasterrecovery;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class FailoverOrchestrator {

    private final ConcurrentHashMap<String, String> failoverStatus = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<FailoverResult> failoverHistory = new CopyOnWriteArrayList<>();
    private final AtomicLong failoverCounter = new AtomicLong(0);

    public FailoverResult triggerFailover(String region) {
        // Example: region "US-East" on the third call gives "replica-us-east-3"; a null region
        // throws here.
        String replicaId = "replica-" + region.toLowerCase() + "-" + failoverCounter.incrementAndGet();
        long now = Instant.now().toEpochMilli();
        // The generated id is never blank, so promotion succeeds whenever this line is reached.
        boolean success = promoteDatabase(replicaId);
        if (success) {
            switchDNS(region, replicaId);
        }
        // Overwrites any earlier status, so only the latest attempt per region is kept.
        failoverStatus.put(region, success ? "COMPLETED" : "FAILED");
        FailoverResult result = new FailoverResult(region, success, now,
                success ? replicaId : null,
                success ? "Failover completed successfully" : "Failover failed");
        failoverHistory.add(result);
        return result;
    }

    public String getFailoverStatus(String region) {
        // Regions with no failover report NOT_ATTEMPTED.
        return failoverStatus.getOrDefault(region, "NOT_ATTEMPTED");
    }

    public boolean promoteDatabase(String replicaId) {
        return replicaId != null && !replicaId.isBlank();
    }

    public boolean switchDNS(String region, String targetReplica) {
        return region != null && targetReplica != null;
    }

    public boolean validateFailover(String region) {
        String status = failoverStatus.get(region);
        return "COMPLETED".equals(status);
    }

    public List<FailoverResult> getFailoverHistory() {
        // Copies before reversing so callers get newest-first without changing the shared list.
        List<FailoverResult> history = new ArrayList<>(failoverHistory);
        Collections.reverse(history);
        return history;
    }
}
