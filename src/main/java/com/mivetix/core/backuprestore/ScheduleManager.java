/*
 * Holds backup schedules in memory, keyed by a generated ID, and lets callers create, look up,
 * pause, resume and remove them. Schedules are immutable records, so pausing or resuming replaces
 * the stored record with a copy whose active flag is changed. processDueBackups only reports IDs
 * of active schedules and changes no state, so repeated calls keep returning the same schedules
 * until they are paused or removed.
 */
package com.mivetix.core.backuprestore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Manages backup schedule operations.
 */
public class ScheduleManager {
    private static final Logger log = LoggerFactory.getLogger(ScheduleManager.class);

    private final ConcurrentMap<String, BackupSchedule> schedules = new ConcurrentHashMap<>();

    public BackupSchedule scheduleBackup(String userId, String cronExpression, java.util.List<String> dataTypes) {
        // Returns null rather than throwing when any argument is missing or no data types are
        // given.
        if (userId == null || cronExpression == null || dataTypes == null || dataTypes.isEmpty()) return null;
        String id = UUID.randomUUID().toString();
        // The data types are copied, so later changes to the caller's list do not reach the
        // schedule; every new schedule starts active.
        BackupSchedule schedule = new BackupSchedule(id, userId, cronExpression, new java.util.ArrayList<>(dataTypes), true, System.currentTimeMillis());
        schedules.put(id, schedule);
        log.info("Backup scheduled: {} for user {} cron {}", id, userId, cronExpression);
        return schedule;
    }

    public void unscheduleBackup(String scheduleId) {
        if (scheduleId == null) return;
        schedules.remove(scheduleId);
        // Logged even when no schedule had that ID.
        log.info("Backup unscheduled: {}", scheduleId);
    }

    public BackupSchedule getSchedule(String scheduleId) {
        if (scheduleId == null) return null;
        return schedules.get(scheduleId);
    }

    public java.util.List<BackupSchedule> getUserSchedules(String userId) {
        if (userId == null) return java.util.List.of();
        // Scans every schedule on each call; the returned list is unmodifiable.
        return schedules.values().stream().filter(s -> s.userId().equals(userId)).toList();
    }

    public java.util.List<String> processDueBackups() {
        java.util.List<String> due = new java.util.ArrayList<>();
        long now = System.currentTimeMillis();
        for (var schedule : schedules.values()) {
            // An active schedule counts as due once its creation time is earlier than the current
            // millisecond; the cron expression is not read in this check.
            if (schedule.active() && now - schedule.createdAt() > 0) {
                due.add(schedule.id());
            }
        }
        log.info("Processing {} due backups", due.size());
        return due;
    }

    public void pauseSchedule(String scheduleId) {
        if (scheduleId == null) return;
        BackupSchedule s = schedules.get(scheduleId);
        if (s != null) {
            // Rebuilt with the same ID, user, cron expression, data-type list and creation time,
            // so only active changes to false. An unknown ID is ignored without logging.
            schedules.put(scheduleId, new BackupSchedule(s.id(), s.userId(), s.cronExpression(), s.dataTypes(), false, s.createdAt()));
            log.info("Schedule paused: {}", scheduleId);
        }
    }

    public void resumeSchedule(String scheduleId) {
        if (scheduleId == null) return;
        BackupSchedule s = schedules.get(scheduleId);
        if (s != null) {
            schedules.put(scheduleId, new BackupSchedule(s.id(), s.userId(), s.cronExpression(), s.dataTypes(), true, s.createdAt()));
            log.info("Schedule resumed: {}", scheduleId);
        }
    }
}
