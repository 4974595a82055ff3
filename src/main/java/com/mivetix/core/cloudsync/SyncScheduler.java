/*
 * Keeps at most one repeating sync schedule per user, keyed by user id, with the next due time in
 * wall-clock milliseconds. Callers poll processScheduledSyncs, which returns the users whose time
 * has come and moves each of their due times one interval past now.
 */
package com.mivetix.core.cloudsync;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class SyncScheduler {
    private final ConcurrentMap<String, SyncSchedule> schedules = new ConcurrentHashMap<>();
    private final AtomicInteger count = new AtomicInteger();

    private record SyncSchedule(String userId, String dataType, long intervalMs, long nextSync) {}

    public void scheduleSync(String userId, String dataType, long intervalMs) {
        if (userId == null || dataType == null) return;
        // Scheduling an already scheduled user replaces its data type and interval and restarts
        // the clock, without raising the count.
        SyncSchedule existing = schedules.get(userId);
        if (existing == null) {
            count.incrementAndGet();
        }
        schedules.put(userId, new SyncSchedule(userId, dataType, intervalMs,
                System.currentTimeMillis() + intervalMs));
    }

    public void unscheduleSync(String userId) {
        if (userId == null) return;
        SyncSchedule removed = schedules.remove(userId);
        if (removed != null) count.decrementAndGet();
    }

    public List<String> processScheduledSyncs() {
        long now = System.currentTimeMillis();
        List<String> due = schedules.values().stream()
                .filter(s -> s.nextSync() <= now)
                .map(SyncSchedule::userId)
                .collect(Collectors.toList());
        for (String userId : due) {
            SyncSchedule s = schedules.get(userId);
            if (s != null) {
                // The next time is set from now, not from the old due time: with a 60000 ms
                // interval due at 60000 and polled at 75000, it becomes 135000, so missed
                // intervals are skipped rather than replayed.
                schedules.put(userId, new SyncSchedule(s.userId(), s.dataType(), s.intervalMs(),
                        now + s.intervalMs()));
            }
        }
        return due;
    }

    public boolean isScheduled(String userId) {
        return userId != null && schedules.containsKey(userId);
    }

    public long nextSyncTime(String userId) {
        SyncSchedule s = schedules.get(userId);
        // -1 when the user has no schedule.
        return s == null ? -1 : s.nextSync();
    }

    public int scheduledCount() {
        return count.get();
    }
}
