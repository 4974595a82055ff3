/*
 * Records audit entries in a bounded in-memory list and mirrors each one to the logger at info
 * level. Each entry gets a random UUID and the current time when it is logged, not when the event
 * happened. Queries return copies or unmodifiable lists, so callers cannot change the stored
 * entries.
 */
package com.mivetix.core.security;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SecurityAuditLog {

    private static final Logger log = LoggerFactory.getLogger(SecurityAuditLog.class);

    public record AuditEntry(String id, Instant timestamp, String action, String subject, String detail, SecurityEvent.EventSeverity severity) {}

    /**
     * CopyOnWriteArrayList copies its array on every add or remove, so each logged entry costs
     * time proportional to the list size, while readers iterate a stable snapshot.
     */
    private final List<AuditEntry> entries = new CopyOnWriteArrayList<>();
    private volatile int maxEntries = 10000;
    private volatile boolean enabled = true;

    public void log(String action, String subject, String detail, SecurityEvent.EventSeverity severity) {
        if (!enabled) return;
        AuditEntry entry = new AuditEntry(
            UUID.randomUUID().toString(),
            Instant.now(),
            action,
            subject,
            detail,
            severity
        );
        entries.add(entry);
        // Only the single oldest entry is removed per call; with the default cap, adding the
        // 10001st entry evicts the first.
        if (entries.size() > maxEntries) {
            entries.remove(0);
        }
        log.info("AUDIT: {} by {} - {} ({})", action, subject, detail, severity);
    }

    public void log(SecurityEvent event) {
        // The event's source becomes the action and its description the detail; its id, type,
        // timestamp and detail field are not kept.
        log(event.source(), event.subject(), event.description(), event.severity());
    }

    public List<AuditEntry> getEntries() {
        return List.copyOf(entries);
    }

    /**
     * Severity ranks by declaration order INFO, WARNING, ERROR, CRITICAL, so WARNING returns
     * WARNING, ERROR and CRITICAL entries.
     */
    public List<AuditEntry> getEntries(SecurityEvent.EventSeverity minSeverity) {
        return entries.stream()
            .filter(e -> e.severity().ordinal() >= minSeverity.ordinal())
            .toList();
    }

    /**
     * Exact, case-sensitive match on the subject.
     */
    public List<AuditEntry> getEntriesBySubject(String subject) {
        return entries.stream()
            .filter(e -> e.subject().equals(subject))
            .toList();
    }

    public List<AuditEntry> getRecentEntries(int limit) {
        int size = entries.size();
        if (size <= limit) {
            return List.copyOf(entries);
        }
        // Returns the newest entries, oldest first: with 5 entries and a limit of 3, indices 2 to
        // 4.
        return List.copyOf(entries.subList(size - limit, size));
    }

    public int entryCount() {
        return entries.size();
    }

    public void setMaxEntries(int maxEntries) {
        // Lowering the cap does not trim existing entries; each later log adds one entry and
        // removes one, so the size stays where it was.
        this.maxEntries = maxEntries;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void clear() {
        entries.clear();
        log.info("Audit log cleared");
    }
}
