package com.mivetix.core.notification;

import java.time.Instant;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

/** Archive of notifications that were acted on (dismissed, snoozed, acknowledged, expired), newest first. */
public class NotificationHistory {

    private static final int MAX_ENTRIES = 1000;

    /** What happened to an archived notification. */
    public enum HistoryStatus { ACKNOWLEDGED, DISMISSED, SNOOZED, EXPIRED }

    /** One archived notification with what happened to it and a free-form note. */
    public record HistoryEntry(
            String eventId,
            String sourceModule,
            NotificationEventBus.Severity severity,
            NotificationEventBus.Category category,
            String title,
            String message,
            Instant timestamp,
            HistoryStatus status,
            String note
    ) {}

    private final ConcurrentLinkedDeque<HistoryEntry> entries = new ConcurrentLinkedDeque<>();

    /** Records {@code event} with its status; the oldest entries drop out beyond 1000. */
    public void archive(NotificationEventBus.NotificationEvent event, HistoryStatus status, String note) {
        entries.addFirst(new HistoryEntry(event.id(), event.sourceModule(), event.severity(), event.category(),
                event.title(), event.message(), event.timestamp(), status, note));
        while (entries.size() > MAX_ENTRIES) {
            entries.pollLast();
        }
    }

    /** The newest {@code limit} entries, newest first. */
    public List<HistoryEntry> getRecent(int limit) {
        return entries.stream().limit(Math.max(0, limit)).toList();
    }

    /** Entries whose title, message or module contains {@code query}, ignoring case; newest first. */
    public List<HistoryEntry> searchHistory(String query) {
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        return entries.stream()
                .filter(e -> contains(e.title(), q) || contains(e.message(), q) || contains(e.sourceModule(), q))
                .toList();
    }

    public void clearHistory() {
        entries.clear();
    }

    /** Number of entries per severity. */
    public Map<NotificationEventBus.Severity, Integer> getHistoryStats() {
        Map<NotificationEventBus.Severity, Integer> stats = new EnumMap<>(NotificationEventBus.Severity.class);
        for (HistoryEntry entry : entries) {
            stats.merge(entry.severity(), 1, Integer::sum);
        }
        return stats;
    }

    public int size() {
        return entries.size();
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }
}
