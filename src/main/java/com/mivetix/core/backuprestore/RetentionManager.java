/*
 * Keeps one retention policy per user in memory and applies it to that user's snapshots held by
 * SnapshotManager. enforcePolicy deletes the qualifying snapshots and dryRun only lists them. A
 * snapshot qualifies when it is older than the policy's age limit, or when it falls beyond the
 * newest maxBackups after sorting newest first. Both methods use the same test, so a dry run
 * predicts what enforcement would remove at that moment.
 */
package com.mivetix.core.backuprestore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Manages retention policies and enforcement.
 */
public class RetentionManager {
    private static final Logger log = LoggerFactory.getLogger(RetentionManager.class);

    /**
     * Keyed by user ID; setPolicy replaces any earlier policy for the same user.
     */
    private final ConcurrentMap<String, RetentionPolicy> policies = new ConcurrentHashMap<>();
    private final SnapshotManager snapshotManager;

    public RetentionManager(SnapshotManager snapshotManager) {
        this.snapshotManager = snapshotManager;
    }

    public void setPolicy(String userId, int maxBackups, long maxAgeMs) {
        if (userId == null) return;
        policies.put(userId, new RetentionPolicy(maxBackups, maxAgeMs));
        log.info("Retention policy set for user {}: max {} backups, {} ms age", userId, maxBackups, maxAgeMs);
    }

    public RetentionPolicy getPolicy(String userId) {
        // The all-zero policy is returned but never stored, so enforcePolicy and dryRun still
        // treat such a user as having no policy and do nothing.
        if (userId == null) return new RetentionPolicy(0, 0);
        return policies.getOrDefault(userId, new RetentionPolicy(0, 0));
    }

    public int enforcePolicy(String userId) {
        if (userId == null) return 0;
        RetentionPolicy policy = policies.get(userId);
        if (policy == null) return 0;

        var snapshots = snapshotManager.getSnapshotsByUser(userId).stream()
                .sorted(java.util.Comparator.comparingLong(BackupSnapshot::createdAt).reversed()).toList();
        int deleted = 0;
        // Snapshots created before this instant minus maxAgeMs are expired; with a maxAgeMs of
        // 86,400,000, anything more than a day old qualifies.
        long cutoff = System.currentTimeMillis() - policy.maxAgeMs();
        for (var snapshot : snapshots) {
            // The list is sorted newest first, so an index of maxBackups or more lies past the
            // newest ones kept. With maxBackups 3 and five snapshots, indices 3 and 4 (the two
            // oldest) are deleted. A maxBackups of zero or less turns the count limit off.
            if (snapshot.createdAt() < cutoff || (policy.maxBackups() > 0 && snapshots.indexOf(snapshot) >= policy.maxBackups())) {
                snapshotManager.deleteSnapshot(snapshot.id());
                deleted++;
            }
        }
        if (deleted > 0) {
            log.info("Enforced retention for user {}: deleted {} snapshots", userId, deleted);
        }
        return deleted;
    }

    public java.util.List<String> dryRun(String userId) {
        if (userId == null) return java.util.List.of();
        RetentionPolicy policy = policies.get(userId);
        if (policy == null) return java.util.List.of();

        java.util.List<String> wouldDelete = new java.util.ArrayList<>();
        var snapshots = snapshotManager.getSnapshotsByUser(userId).stream()
                .sorted(java.util.Comparator.comparingLong(BackupSnapshot::createdAt).reversed()).toList();
        long cutoff = System.currentTimeMillis() - policy.maxAgeMs();
        for (var snapshot : snapshots) {
            // Must stay identical to the test in enforcePolicy, or the dry run will disagree with
            // what enforcement deletes.
            if (snapshot.createdAt() < cutoff || (policy.maxBackups() > 0 && snapshots.indexOf(snapshot) >= policy.maxBackups())) {
                wouldDelete.add(snapshot.id());
            }
        }
        return wouldDelete;
    }
}
