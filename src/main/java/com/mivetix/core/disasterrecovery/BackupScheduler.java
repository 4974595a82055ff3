/*
 * Keeps a backup frequency for each environment and a growing list of completed backups, and turns
 * schedules into new backups when they fall due. processDueBackups asks getDueBackups for pending
 * entries, stores completed copies and reports each one to the shared diagnostics. Later due
 * checks and history queries read that stored list.
 */
package com.mivetix.core.disasterrecovery;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class BackupScheduler {

    /**
     * Maps environment to frequency word; ConcurrentHashMap rejects null keys and values, so
     * scheduling with either one null throws.
     */
    private final ConcurrentHashMap<String, String> schedules = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<DRBackup> backups = new CopyOnWriteArrayList<>();
    /**
     * Shared sequence for backup ids; every due entry takes the next number, even one that is
     * never processed.
     */
    private final AtomicLong backupCounter = new AtomicLong(0);
    private final DisasterRecoveryDiagnostics diagnostics;

    public BackupScheduler(DisasterRecoveryDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public void scheduleBackup(String environment, String frequency) {
        schedules.put(environment, frequency);
    }

    public void unscheduleBackup(String environment) {
        schedules.remove(environment);
    }

    public String getSchedule(String environment) {
        return schedules.get(environment);
    }

    /**
     * Builds PENDING entries only and stores nothing, so calling it alone leaves the same
     * environments due on the next call.
     */
    public List<DRBackup> getDueBackups() {
        List<DRBackup> due = new ArrayList<>();
        long now = Instant.now().toEpochMilli();
        for (Map.Entry<String, String> entry : schedules.entrySet()) {
            String env = entry.getKey();
            // Due when no backup of this environment falls within the schedule interval
            boolean dueForBackup = backups.stream()
                    .noneMatch(b -> b.environment().equals(env)
                            && now - b.createdAt() < parseFrequency(entry.getValue()));
            // Example: a daily schedule whose newest backup is 20 hours old gives 72,000,000 ms,
            // under 86,400,000, so nothing is added; at 25 hours it is due.
            if (dueForBackup) {
                String id = "backup-" + env + "-" + backupCounter.incrementAndGet();
                Map<String, String> meta = new HashMap<>();
                meta.put("frequency", entry.getValue());
                due.add(new DRBackup(id, env, now, 0, "PENDING", computeChecksum(id), meta));
            }
        }
        return due;
    }

    /**
     * Synchronized so the due check and the appends run as one step, and two concurrent callers
     * cannot both create a backup for the same interval.
     */
    public synchronized List<DRBackup> processDueBackups() {
        List<DRBackup> due = getDueBackups();
        List<DRBackup> processed = new ArrayList<>();
        for (DRBackup backup : due) {
            Map<String, String> meta = new HashMap<>(backup.metadata());
            // Size is a whole number of MiB from 10 to 109; for example a random 0.5 gives 60, or
            // 62,914,560 bytes.
            DRBackup completed = new DRBackup(backup.backupId(), backup.environment(),
                    backup.createdAt(), 1024 * 1024 * (long) (Math.random() * 100 + 10),
                    "COMPLETED", backup.checksum(), meta);
            backups.add(completed);
            processed.add(completed);
            diagnostics.recordBackup(true);
        }
        return processed;
    }

    public List<DRBackup> getBackupHistory(String environment) {
        List<DRBackup> result = new ArrayList<>();
        for (DRBackup b : backups) {
            if (environment == null || b.environment().equals(environment)) {
                result.add(b);
            }
        }
        // Reversed so the most recently added backup comes first; a null environment returns all
        // of them.
        Collections.reverse(result);
        return result;
    }

    private long parseFrequency(String frequency) {
        // Lower-cased, so "Hourly" and "HOURLY" both match; an unknown word falls back to one day,
        // and monthly is 30 days in milliseconds.
        return switch (frequency.toLowerCase()) {
            case "hourly" -> 3600000L;
            case "daily" -> 86400000L;
            case "weekly" -> 604800000L;
            case "monthly" -> 2592000000L;
            default -> 86400000L;
        };
    }

    /**
     * Hashes the backup id string alone, giving 64 lowercase hex characters.
     */
    private String computeChecksum(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the decimal String.hashCode of the id.
            return "" + input.hashCode();
        }
    }
}
