/*
 * Keeps a deadline per user for pending deletions and a set of users whose data was archived. A
 * DataClassifier decides which data types can be archived and how long they are retained.
 * processPendingDeletions clears entries whose deadline has passed and returns how many it
 * cleared. Scheduling the same user again replaces the earlier deadline.
 */
package com.mivetix.core.privacy;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataLifecycleManager {

    private static final Logger log = LoggerFactory.getLogger(DataLifecycleManager.class);
    /**
     * Maps each userId to an absolute epoch-millisecond deadline.
     */
    private final Map<String, Long> pendingDeletions = new ConcurrentHashMap<>();
    private final Set<String> archivedUsers = ConcurrentHashMap.newKeySet();
    private final DataClassifier classifier;

    /**
     * Uses a classifier of its own, so classifications registered on any other instance are not
     * seen here.
     */
    public DataLifecycleManager() {
        this.classifier = new DataClassifier();
    }

    public DataLifecycleManager(DataClassifier classifier) {
        this.classifier = classifier;
    }

    public void scheduleDeletion(String userId, long delayMs) {
        long deletionTime = System.currentTimeMillis() + delayMs;
        pendingDeletions.put(userId, deletionTime);
        log.info("Deletion scheduled for user {} at {}", userId, deletionTime);
    }

    public void cancelDeletion(String userId) {
        pendingDeletions.remove(userId);
        log.info("Deletion cancelled for user {}", userId);
    }

    public int processPendingDeletions() {
        long now = System.currentTimeMillis();
        int count = 0;
        // Due keys are gathered first and removed after the scan; a deadline equal to now counts
        // as due. With deadlines at now-5 and now+5, only the first is removed and 1 is returned.
        var toRemove = new HashSet<String>();
        for (var entry : pendingDeletions.entrySet()) {
            if (entry.getValue() <= now) {
                toRemove.add(entry.getKey());
                count++;
            }
        }
        toRemove.forEach(pendingDeletions::remove);
        if (count > 0) {
            log.info("Processed {} pending deletions", count);
        }
        return count;
    }

    public boolean archiveData(String userId, String dataType) {
        // Only data types the classifier already knows can be archived; an unknown type returns
        // false and leaves the user set unchanged.
        DataClass dc = classifier.getClassification(dataType);
        if (dc != null) {
            archivedUsers.add(userId);
            log.info("Data archived for user {} type {}", userId, dataType);
            return true;
        }
        return false;
    }

    public long getRetentionPeriod(String dataType) {
        DataClass dc = classifier.getClassification(dataType);
        // An unknown type reports 90 days, the same default classify would assign, but nothing is
        // stored.
        return dc != null ? dc.retentionDays() : 90;
    }
}
