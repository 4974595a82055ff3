/*
 * Keeps an in-memory, append-only log of who did what, each entry stamped with a sequential id and
 * the wall-clock time in milliseconds. logAuditEntry appends to a copy-on-write list that every
 * reader shares, so queries can iterate without locking while writers add. The lookup methods
 * filter or slice that list and return unmodifiable results; entries are never removed.
 */
package com.mivetix.core.database;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages audit log entries.
 */
public class AuditStore {
    private static final Logger log = LoggerFactory.getLogger(AuditStore.class);

    /**
     * Kept in insertion order, which getRecentEntries relies on to return the newest entries.
     */
    private final CopyOnWriteArrayList<AuditEntry> entries;
    private final AtomicInteger idCounter;

    public AuditStore() {
        this.entries = new CopyOnWriteArrayList<>();
        this.idCounter = new AtomicInteger();
    }

    /**
     * Log an audit entry.
     */
    public void logAuditEntry(String userId, String action, String details) {
        // Only userId and action are required; details may be null. Because these two are never
        // null, the filters below can call equals on them without a null check.
        if (userId == null || action == null) {
            return;
        }

        // Ids run audit-1, audit-2 and so on, and are unique per store because the counter is
        // atomic.
        String id = "audit-" + idCounter.incrementAndGet();
        AuditEntry entry = new AuditEntry(
            id,
            userId,
            action,
            details,
            Instant.now().toEpochMilli()
        );

        entries.add(entry);
        log.info("Audit: {} performed {} on {}", userId, action, details);
    }

    /**
     * Get audit entries by user ID.
     */
    public List<AuditEntry> getAuditEntries(String userId) {
        if (userId == null) {
            return List.of();
        }

        return entries.stream()
            .filter(e -> e.userId().equals(userId))
            .toList();
    }

    /**
     * Get audit entries by action.
     */
    public List<AuditEntry> getAuditEntriesByAction(String action) {
        if (action == null) {
            return List.of();
        }

        return entries.stream()
            .filter(e -> e.action().equals(action))
            .toList();
    }

    /**
     * Get recent audit entries.
     */
    public List<AuditEntry> getRecentEntries(int limit) {
        if (limit <= 0) {
            return List.of();
        }

        int size = entries.size();
        // Example: with 10 entries and limit 3, start is 7 and entries 7 to 9 are returned oldest
        // first. A limit above the size returns everything.
        int start = Math.max(0, size - limit);

        return List.copyOf(entries.subList(start, size));
    }

    /**
     * Get total entry count.
     */
    public int entryCount() {
        return entries.size();
    }
}
