package com.mivetix.core.notification;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Executes notification actions and records each one in the history.
 */
public class NotificationActionHandler {

    private final NotificationEventBus eventBus;
    private final NotificationHistory history;
    private final NotificationFilterEngine filterEngine;
    private final Map<String, Consumer<String>> customHandlers = new ConcurrentHashMap<>();

    public NotificationActionHandler(NotificationEventBus eventBus,
                                     NotificationHistory history,
                                     NotificationFilterEngine filterEngine) {
        this.eventBus = eventBus;
        this.history = history;
        this.filterEngine = filterEngine;
    }

    /**
     * Dismiss a notification.
     * @param eventId event ID to dismiss
     * @return true if the event was found and dismissed
     */
    public boolean handleDismiss(String eventId) {
        NotificationEventBus.NotificationEvent event = eventBus.findEvent(eventId);
        if (event == null) return false;

        eventBus.dismissEvent(eventId);
        history.archive(event, NotificationHistory.HistoryStatus.DISMISSED, "dismiss");
        eventBus.removeEvent(eventId);
        return true;
    }

    /**
     * Snooze a notification.
     * @param eventId event ID to snooze
     * @param duration snooze duration
     * @return true if the event was found and snoozed
     */
    public boolean handleSnooze(String eventId, Duration duration) {
        if (duration == null || duration.isNegative() || duration.isZero()) {
            throw new IllegalArgumentException("duration must be positive");
        }

        NotificationEventBus.NotificationEvent event = eventBus.findEvent(eventId);
        if (event == null) return false;

        eventBus.snoozeEvent(eventId, duration);
        history.archive(event, NotificationHistory.HistoryStatus.SNOOZED, "snooze " + duration.toMinutes() + "m");
        return true;
    }

    /**
     * Retry a notification.
     * Re-publishes a copy of the event that expires after five minutes and removes the original.
     */
    public boolean handleRetry(String eventId) {
        NotificationEventBus.NotificationEvent event = eventBus.findEvent(eventId);
        if (event == null) return false;

        // Re-publish with RETRY prefix
        NotificationEventBus.NotificationEvent retryEvent = NotificationEventBus.NotificationEvent.builder()
            .sourceModule(event.sourceModule())
            .severity(event.severity())
            .category(event.category())
            .title("[RETRY] " + event.title())
            .message(event.message())
            .payload(event.payload())
            .actions(event.actions())
            .expirationPolicy(NotificationEventBus.ExpirationPolicy.DURATION)
            .expiresAt(Instant.now().plus(Duration.ofMinutes(5)))
            .build();

        eventBus.publish(retryEvent);
        history.archive(event, NotificationHistory.HistoryStatus.ACKNOWLEDGED, "retry");
        eventBus.removeEvent(eventId);
        return true;
    }

    /**
     * Open the related module.
     * @param eventId event ID
     * @param moduleId module to open
     */
    public boolean handleOpenModule(String eventId, String moduleId) {
        if (moduleId == null || moduleId.isBlank()) {
            throw new IllegalArgumentException("moduleId must not be blank");
        }

        NotificationEventBus.NotificationEvent event = eventBus.findEvent(eventId);
        if (event == null) return false;

        eventBus.acknowledgeEvent(eventId);
        history.archive(event, NotificationHistory.HistoryStatus.ACKNOWLEDGED, "open_module:" + moduleId);
        return true;
    }

    /**
     * Copy notification details to a clipboard-friendly format.
     * Returns the text that should be copied.
     * @param eventId event ID
     * @return formatted text for clipboard, or empty string if not found
     */
    public String handleCopyDetails(String eventId) {
        NotificationEventBus.NotificationEvent event = eventBus.findEvent(eventId);
        if (event == null) return "";

        String details = serializeEventForClipboard(event);
        eventBus.acknowledgeEvent(eventId);
        history.archive(event, NotificationHistory.HistoryStatus.ACKNOWLEDGED, "copy_details");
        return details;
    }

    /**
     * View a notification as a single log line.
     * Returns the log content.
     * @param eventId event ID
     * @return log content, or empty string if not found
     */
    public String handleViewLog(String eventId) {
        NotificationEventBus.NotificationEvent event = eventBus.findEvent(eventId);
        if (event == null) return "";

        String log = serializeEventForLog(event);
        eventBus.acknowledgeEvent(eventId);
        history.archive(event, NotificationHistory.HistoryStatus.ACKNOWLEDGED, "view_log");
        return log;
    }

    /**
     * Register a custom action handler for a specific action name.
     */
    public void registerCustomAction(String actionName, Consumer<String> handler) {
        if (actionName == null || actionName.isBlank()) {
            throw new IllegalArgumentException("actionName must not be blank");
        }
        if (handler == null) {
            throw new IllegalArgumentException("handler must not be null");
        }
        customHandlers.put(actionName.toLowerCase(), handler);
    }

    /**
     * Execute any registered action by name.
     * @param eventId event ID
     * @param actionName the action name
     * @return true if the action was found and executed
     */
    public boolean executeAction(String eventId, String actionName) {
        if (eventId == null || eventId.isBlank()) return false;
        if (actionName == null || actionName.isBlank()) return false;

        String lowerAction = actionName.toLowerCase();

        switch (lowerAction) {
            case "dismiss" -> { return handleDismiss(eventId); }
            case "copy", "copy_details" -> { return !handleCopyDetails(eventId).isEmpty(); }
            case "view_log" -> { return !handleViewLog(eventId).isEmpty(); }
            default -> {}
        }

        // Check custom handlers
        Consumer<String> handler = customHandlers.get(lowerAction);
        if (handler != null) {
            try {
                handler.accept(eventId);
                return true;
            } catch (Exception e) {
                System.err.println("Custom action handler error: " + e.getMessage());
                return false;
            }
        }

        return false;
    }

    // ── Serialization helpers ─────────────────────────────────────────────────

    private String serializeEventForClipboard(NotificationEventBus.NotificationEvent event) {
        StringBuilder sb = new StringBuilder();
        sb.append("Title: ").append(event.title()).append("\n");
        sb.append("Severity: ").append(event.severity()).append("\n");
        sb.append("Category: ").append(event.category()).append("\n");
        sb.append("Module: ").append(event.sourceModule()).append("\n");
        sb.append("Time: ").append(event.timestamp()).append("\n");
        sb.append("Message: ").append(event.message()).append("\n");
        if (!event.payload().isEmpty()) {
            sb.append("Payload:\n");
            event.payload().forEach((k, v) ->
                sb.append("  ").append(k).append(": ").append(v).append("\n"));
        }
        return sb.toString();
    }

    private String serializeEventForLog(NotificationEventBus.NotificationEvent event) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(event.severity()).append("] ");
        sb.append("[").append(event.sourceModule()).append("] ");
        sb.append(event.title()).append(" - ").append(event.message());
        sb.append(" (eventId=").append(event.id()).append(")");
        return sb.toString();
    }
}
