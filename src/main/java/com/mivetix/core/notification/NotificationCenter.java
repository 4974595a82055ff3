/*
 * Builds its own event bus, history, filter engine and action handler, shares them, and is the
 * single entry point the rest of the program calls. Publishing methods check the mute set before
 * building an event and hand it to the bus, while dismiss, snooze, copy, log, retry and open calls
 * go through the action handler, which updates the bus and archives to history. A daemon thread,
 * started in the constructor, scans the bus every ten seconds, archiving expired events as EXPIRED
 * and removing them. Call shutdown to stop that thread.
 */
package com.mivetix.core.notification;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Notification center that combines the event bus, history, filter engine
 * and action handler, and periodically removes expired events.
 */
public class NotificationCenter {

    private static final Logger log = LoggerFactory.getLogger(NotificationCenter.class);

    private final NotificationEventBus eventBus;
    private final NotificationHistory history;
    private final NotificationFilterEngine filterEngine;
    private final NotificationActionHandler actionHandler;
    /**
     * Holds lowercased ids from muteModule. The system publish methods only test the fixed key
     * "system", while publishPluginNotification tests the lowercased plugin id, so
     * muteModule("System") blocks info, warn, error, success and both publish methods.
     */
    private final Set<String> mutedModules = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService autoDismissExecutor;
    /**
     * Volatile because it is set by the constructing thread but read by whichever thread calls
     * shutdown; running is checked by the scheduled task for the same reason.
     */
    private volatile ScheduledFuture<?> autoDismissFuture;
    private volatile boolean running = true;

    public NotificationCenter() {
        this.eventBus = new NotificationEventBus();
        this.history = new NotificationHistory();
        this.filterEngine = new NotificationFilterEngine();
        this.actionHandler = new NotificationActionHandler(eventBus, history, filterEngine);

        // The daemon flag keeps this thread from holding the JVM open if shutdown is never called.
        this.autoDismissExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "notification-autodismiss");
            t.setDaemon(true);
            return t;
        });
        startAutoDismiss();
    }

    // ── Auto-dismiss ──────────────────────────────────────────────────────────

    private void startAutoDismiss() {
        // The first scan happens 10 seconds after construction and then every 10 seconds; an event
        // expiring just after a scan can stay on the bus for almost 10 more seconds.
        autoDismissFuture = autoDismissExecutor.scheduleAtFixedRate(
            this::checkExpiredEvents, 10, 10, TimeUnit.SECONDS
        );
    }

    private void checkExpiredEvents() {
        if (!running) return;
        // The catch matters: a scheduled fixed-rate task that throws is never run again, so one
        // failing scan would otherwise stop all later auto-dismissal.
        try {
            // Expired events are gathered into their own list first, so archiving and removal
            // happen only after the stream over the bus has finished.
            List<NotificationEventBus.NotificationEvent> expired = eventBus.getEvents().stream()
                .filter(NotificationEventBus.NotificationEvent::isExpired)
                .collect(Collectors.toList());
            for (NotificationEventBus.NotificationEvent event : expired) {
                // Archive before removal, the same order handleDismiss uses, so the event is still
                // available when its history entry is written.
                history.archive(event, NotificationHistory.HistoryStatus.EXPIRED, "auto");
                eventBus.removeEvent(event.id());
            }
        } catch (Exception e) {
            // Only the message is logged, not the stack trace.
            log.error("Auto-dismiss error: {}", e.getMessage());
        }
    }

    // ── Core API ──────────────────────────────────────────────────────────────

    /**
     * Publish a system notification through the center.
     * @return the eventId, or empty string if the system module is muted
     */
    public String publish(NotificationEventBus.Severity severity,
                          NotificationEventBus.Category category,
                          String title,
                          String message) {
        // Check mute first
        if (mutedModules.contains("system")) return "";

        // No source module is set here; whether the event may be published was decided only by the
        // "system" mute key above.
        NotificationEventBus.NotificationEvent event = NotificationEventBus.NotificationEvent.builder()
            .severity(severity)
            .category(category)
            .title(title)
            .message(message)
            .build();

        // Returns whatever id the bus assigns; callers get an empty string instead when muted.
        return eventBus.publish(event);
    }

    /**
     * Publish a notification with actions.
     */
    public String publishWithAction(NotificationEventBus.Severity severity,
                                    NotificationEventBus.Category category,
                                    String title,
                                    String message,
                                    List<NotificationEventBus.NotificationAction> actions) {
        if (mutedModules.contains("system")) return "";

        NotificationEventBus.NotificationEvent event = NotificationEventBus.NotificationEvent.builder()
            .severity(severity)
            .category(category)
            .title(title)
            .message(message)
            .actions(actions)
            .build();

        return eventBus.publish(event);
    }

    /**
     * Get all active events.
     */
    public java.util.List<NotificationEventBus.NotificationEvent> getActive() {
        return eventBus.getActiveEvents();
    }

    /**
     * Get recent history entries.
     */
    public java.util.List<NotificationHistory.HistoryEntry> getHistory(int limit) {
        return history.getRecent(limit);
    }

    /**
     * Dismiss an event by ID.
     * @return true if the event was found and dismissed
     */
    public boolean dismiss(String eventId) {
        return actionHandler.handleDismiss(eventId);
    }

    /**
     * Snooze an event.
     */
    public boolean snooze(String eventId, Duration duration) {
        return actionHandler.handleSnooze(eventId, duration);
    }

    /**
     * Search history by text.
     */
    public java.util.List<NotificationHistory.HistoryEntry> search(String query) {
        return history.searchHistory(query);
    }

    /**
     * Get filtered history results.
     */
    public java.util.List<NotificationHistory.HistoryEntry> getFilteredHistory(
            NotificationFilterEngine.FilterCriteria criteria) {
        // Only the newest 500 entries are filtered; with 800 stored, a match among the oldest 300
        // is never returned.
        java.util.List<NotificationHistory.HistoryEntry> allEntries = history.getRecent(500);
        return filterEngine.applyFilter(allEntries, criteria);
    }

    /**
     * Get filtered history using the global filter.
     */
    public java.util.List<NotificationHistory.HistoryEntry> getFilteredHistory() {
        java.util.List<NotificationHistory.HistoryEntry> allEntries = history.getRecent(500);
        // Reads the engine's global filter at call time, so changes to it apply to the next call.
        return filterEngine.applyFilter(allEntries, filterEngine.getGlobalFilter());
    }

    /**
     * Dismiss all active events, then clear the history and the event bus.
     */
    public void clearAll() {
        java.util.List<NotificationEventBus.NotificationEvent> active = eventBus.getEvents();
        for (NotificationEventBus.NotificationEvent event : active) {
            // Each dismissal archives a DISMISSED entry and removes the event; clearHistory then
            // erases those entries too, so nothing from this call remains in history.
            actionHandler.handleDismiss(event.id());
        }
        history.clearHistory();
        // Rate-limit state on the bus is reset as well.
        eventBus.clearRateLimits();
    }

    /**
     * Mute a module.
     */
    public void muteModule(String moduleId) {
        // Null or blank ids are ignored silently, and lowercasing makes muting case-insensitive.
        if (moduleId != null && !moduleId.isBlank()) {
            mutedModules.add(moduleId.toLowerCase());
        }
    }

    /**
     * Unmute a module.
     */
    public void unmuteModule(String moduleId) {
        if (moduleId != null && !moduleId.isBlank()) {
            mutedModules.remove(moduleId.toLowerCase());
        }
    }

    /**
     * Check if a module is muted.
     */
    public boolean isModuleMuted(String moduleId) {
        // A null or blank id is reported as not muted.
        if (moduleId == null || moduleId.isBlank()) return false;
        return mutedModules.contains(moduleId.toLowerCase());
    }

    /**
     * Publish a plugin notification with proper attribution.
     * @param pluginId the plugin ID
     * @param severity notification severity
     * @param title notification title
     * @param message notification message
     * @return the eventId, or empty string if the plugin is muted
     */
    public String publishPluginNotification(String pluginId,
                                            NotificationEventBus.Severity severity,
                                            String title,
                                            String message) {
        // Unlike the mute methods, a blank plugin id throws here rather than being ignored.
        if (pluginId == null || pluginId.isBlank()) {
            throw new IllegalArgumentException("pluginId must not be blank");
        }
        // Matching uses the lowercased id, but the event keeps pluginId exactly as given in its
        // source module.
        if (mutedModules.contains(pluginId.toLowerCase())) return "";

        NotificationEventBus.NotificationEvent event = NotificationEventBus.NotificationEvent.builder()
            .sourceModule(pluginId)
            .severity(severity)
            .category(NotificationEventBus.Category.PLUGIN)
            .title(title)
            .message(message)
            .build();

        return eventBus.publish(event);
    }

    /**
     * Convenience: publish an info notification.
     */
    public String info(String title, String message) {
        // The four shortcuts map info to NORMAL, warn to HIGH, error to CRITICAL and success to
        // LOW, all in SYSTEM, and all pass through publish, so the "system" mute applies to them.
        return publish(NotificationEventBus.Severity.NORMAL, NotificationEventBus.Category.SYSTEM, title, message);
    }

    /**
     * Convenience: publish a warn notification.
     */
    public String warn(String title, String message) {
        return publish(NotificationEventBus.Severity.HIGH, NotificationEventBus.Category.SYSTEM, title, message);
    }

    /**
     * Convenience: publish an error notification.
     */
    public String error(String title, String message) {
        return publish(NotificationEventBus.Severity.CRITICAL, NotificationEventBus.Category.SYSTEM, title, message);
    }

    /**
     * Convenience: publish a success notification.
     */
    public String success(String title, String message) {
        return publish(NotificationEventBus.Severity.LOW, NotificationEventBus.Category.SYSTEM, title, message);
    }

    /**
     * Copy details from an event to clipboard format.
     */
    public String copyDetails(String eventId) {
        // Returns an empty string when the id is not on the bus; otherwise the event is also
        // acknowledged and archived.
        return actionHandler.handleCopyDetails(eventId);
    }

    /**
     * View log for an event.
     */
    public String viewLog(String eventId) {
        return actionHandler.handleViewLog(eventId);
    }

    /**
     * Retry an event.
     */
    public void retry(String eventId) {
        // The found/not-found result is discarded, so retrying an unknown id does nothing visible.
        actionHandler.handleRetry(eventId);
    }

    /**
     * Open a module associated with an event.
     */
    public void openModule(String eventId, String moduleId) {
        // A blank moduleId still throws IllegalArgumentException from the handler; an unknown
        // eventId is silently ignored.
        actionHandler.handleOpenModule(eventId, moduleId);
    }

    // ── Access to sub-components ──────────────────────────────────────────────

    public NotificationEventBus eventBus() { return eventBus; }
    /**
     * These return the live shared instances; publishing directly through eventBus() skips the
     * mute checks above.
     */
    public NotificationHistory history() { return history; }
    public NotificationFilterEngine filterEngine() { return filterEngine; }
    public NotificationActionHandler actionHandler() { return actionHandler; }

    // ── Stats ─────────────────────────────────────────────────────────────────

    public java.util.Map<NotificationEventBus.Severity, Integer> getStats() {
        return history.getHistoryStats();
    }

    public int activeCount() {
        // Counts getActiveEvents, the same list getActive returns.
        return eventBus.getActiveEvents().size();
    }

    public int historyCount() {
        return history.size();
    }

    public boolean isRateLimited(String module) {
        return eventBus.isRateLimited(module);
    }

    // ── Shutdown ──────────────────────────────────────────────────────────────

    public void shutdown() {
        // Cleared first so a scan that starts after this point returns at once.
        running = false;
        if (autoDismissFuture != null) {
            // cancel(false) does not interrupt a scan already in progress; it can finish.
            autoDismissFuture.cancel(false);
        }
        autoDismissExecutor.shutdown();
        try {
            // Waits up to 5 seconds for the worker to end, then forces it.
            if (!autoDismissExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                autoDismissExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            autoDismissExecutor.shutdownNow();
            // Restores the interrupt flag that awaitTermination cleared, so callers can still see
            // it.
            Thread.currentThread().interrupt();
        }
    }
}
