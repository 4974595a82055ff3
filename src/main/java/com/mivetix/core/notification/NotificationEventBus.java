/*
 * Keeps an in-memory, capped log of notification events, passes each published event to registered
 * listeners, and tracks per-module publish times for rate checks. publish stores the event, trims
 * the oldest stored entries past the cap, logs the source module's timestamp, then calls every
 * subscriber synchronously on the caller's thread. Query methods stream the stored list and sort
 * it by event timestamp, newest first. Dismiss, acknowledge, snooze and action calls find an event
 * by id and change its volatile state fields in place. Expiry and activity are worked out on each
 * call from those fields, the expiration policy and the current time.
 */
package com.mivetix.core.notification;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class NotificationEventBus {

    public enum Severity {
        /**
         * Levels order the severities for isAtLeast, and a higher number is more urgent: HIGH (4)
         * passes a NORMAL (3) threshold but LOW (2) does not.
         */
        CRITICAL(5), HIGH(4), NORMAL(3), LOW(2), SILENT(1);

        private final int level;

        Severity(int level) { this.level = level; }

        public int level() { return level; }

        public boolean isAtLeast(Severity other) {
            return this.level >= other.level;
        }
    }

    public enum Category {
        SYSTEM, PERFORMANCE, MODULE, AI, SOCIAL, MARKETPLACE, SECURITY, GAMEPLAY, PLUGIN, DEVELOPER
    }

    public enum ExpirationPolicy {
        /**
         * isExpired treats DURATION and SESSION alike: both expire only once expiresAt is set and
         * has passed.
         */
        NEVER, DURATION, ACKNOWLEDGED, SESSION
    }

    public enum ActionLabel {
        DISMISS, SNOOZE, RETRY, OPEN_MODULE, COPY_DETAILS, VIEW_LOG, UNSUBSCRIBE
    }

    public record NotificationAction(
            String id,
            ActionLabel label,
            String handlerType,
            Map<String, String> metadata
    ) {
        /**
         * Explicit canonical constructor that rejects a null or blank id or handlerType and a null
         * label or metadata; metadata is kept as the passed reference, not copied.
         */
        public NotificationAction(String id, ActionLabel label, String handlerType, Map<String, String> metadata) {
            if (id == null || id.isBlank()) throw new IllegalArgumentException("NotificationAction id must not be blank");
            if (label == null) throw new IllegalArgumentException("NotificationAction label must not be null");
            if (handlerType == null || handlerType.isBlank()) throw new IllegalArgumentException("NotificationAction handlerType must not be blank");
            if (metadata == null) throw new IllegalArgumentException("NotificationAction metadata must not be null");
            this.id = id;
            this.label = label;
            this.handlerType = handlerType;
            this.metadata = metadata;
        }

        public NotificationAction(String id, ActionLabel label, String handlerType) {
            this(id, label, handlerType, Collections.emptyMap());
        }
    }

    public static final class NotificationEvent {

        private final String id;
        private final String sourceModule;
        private final Instant timestamp;
        private final Severity severity;
        private final Category category;
        private final String title;
        private final String message;
        private final Map<String, String> payload;
        private final ExpirationPolicy expirationPolicy;
        private final Instant expiresAt;
        private final List<NotificationAction> actions;
        /**
         * Volatile so that a state change made through the bus on one thread is seen by isActive
         * and isExpired on another; these three are the only fields that change after
         * construction.
         */
        private volatile boolean acknowledged;
        private volatile boolean dismissed;
        private volatile Instant snoozedUntil;

        private NotificationEvent(Builder builder) {
            // A missing id or timestamp is filled in at build time, so two events built from one
            // Builder with no id get different random ids.
            this.id = builder.id != null ? builder.id : UUID.randomUUID().toString();
            this.sourceModule = builder.sourceModule;
            this.timestamp = builder.timestamp != null ? builder.timestamp : Instant.now();
            this.severity = builder.severity;
            this.category = builder.category;
            this.title = builder.title;
            this.message = builder.message;
            // Payload and actions are copied, so later changes to the builder's collections do not
            // reach the event; ConcurrentHashMap rejects null keys and values, so a payload
            // holding one throws NullPointerException, as does a null payload or action list.
            this.payload = Collections.unmodifiableMap(new ConcurrentHashMap<>(builder.payload));
            this.expirationPolicy = builder.expirationPolicy;
            this.expiresAt = builder.expiresAt;
            this.actions = Collections.unmodifiableList(new ArrayList<>(builder.actions));
            this.acknowledged = false;
            this.dismissed = false;
        }

        public String id() { return id; }
        public String sourceModule() { return sourceModule; }
        public Instant timestamp() { return timestamp; }
        public Severity severity() { return severity; }
        public Category category() { return category; }
        public String title() { return title; }
        public String message() { return message; }
        public Map<String, String> payload() { return payload; }
        public ExpirationPolicy expirationPolicy() { return expirationPolicy; }
        public Instant expiresAt() { return expiresAt; }
        public List<NotificationAction> actions() { return actions; }
        public boolean acknowledged() { return acknowledged; }
        public boolean dismissed() { return dismissed; }
        public Instant snoozedUntil() { return snoozedUntil; }

        void acknowledge() { this.acknowledged = true; }
        void dismiss() { this.dismissed = true; }
        void snooze(Instant until) { this.snoozedUntil = until; }

        /**
         * NEVER is never expired and ACKNOWLEDGED expires as soon as the event is acknowledged;
         * the other policies compare expiresAt with now and stay unexpired while expiresAt is
         * null.
         */
        public boolean isExpired() {
            if (expirationPolicy == ExpirationPolicy.NEVER) return false;
            if (expirationPolicy == ExpirationPolicy.ACKNOWLEDGED) return acknowledged;
            if (expiresAt != null) return Instant.now().isAfter(expiresAt);
            return false;
        }

        public boolean isActive() {
            // Acknowledgement hides an event whatever its policy; a snoozed event comes back only
            // once now is strictly after snoozedUntil, so an event snoozed until 10:05 is still
            // inactive at exactly 10:05.
            return !dismissed && !isExpired() && !acknowledged && (snoozedUntil == null || Instant.now().isAfter(snoozedUntil));
        }


        public static Builder builder() { return new Builder(); }

        public static class Builder {
            private String id;
            /**
             * The defaults give a NORMAL SYSTEM event from module system with empty text, no
             * payload, no actions and no expiry.
             */
            private String sourceModule = "system";
            private Instant timestamp;
            private Severity severity = Severity.NORMAL;
            private Category category = Category.SYSTEM;
            private String title = "";
            private String message = "";
            private Map<String, String> payload = Collections.emptyMap();
            private ExpirationPolicy expirationPolicy = ExpirationPolicy.NEVER;
            private Instant expiresAt;
            private List<NotificationAction> actions = Collections.emptyList();

            public Builder id(String id) { this.id = id; return this; }
            public Builder sourceModule(String sourceModule) { this.sourceModule = sourceModule; return this; }
            public Builder timestamp(Instant timestamp) { this.timestamp = timestamp; return this; }
            public Builder severity(Severity severity) { this.severity = severity; return this; }
            public Builder category(Category category) { this.category = category; return this; }
            public Builder title(String title) { this.title = title; return this; }
            public Builder message(String message) { this.message = message; return this; }
            public Builder payload(Map<String, String> payload) { this.payload = payload; return this; }
            public Builder expirationPolicy(ExpirationPolicy policy) { this.expirationPolicy = policy; return this; }
            public Builder expiresAt(Instant expiresAt) { this.expiresAt = expiresAt; return this; }
            public Builder actions(List<NotificationAction> actions) { this.actions = actions; return this; }

            public NotificationEvent build() {
                return new NotificationEvent(this);
            }
        }
    }


    /**
     * Kept in insertion order; copy-on-write lets query streams iterate while other threads
     * publish, at the cost of copying the array on each add or remove.
     */
    private final List<NotificationEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Keyed by subscriber module id, so subscribing again with the same id replaces the earlier
     * listener.
     */
    private final Map<String, Consumer<NotificationEvent>> subscribers = new ConcurrentHashMap<>();
    /**
     * Publish times per source module; a list grows on each publish and shrinks only when
     * isRateLimited prunes it or a clear call empties the map.
     */
    private final Map<String, List<Instant>> rateLimitLog = new ConcurrentHashMap<>();

    private static final int MAX_EVENTS = 1000;
    private static final int RATE_LIMIT_MAX = 10;
    private static final Duration RATE_LIMIT_WINDOW = Duration.ofMinutes(1);

    public String publish(NotificationEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("NotificationEvent must not be null");
        }
        // The event is stored before the cap is applied, so the list briefly holds MAX_EVENTS + 1;
        // the first-inserted event at index 0 is dropped, which is not always the oldest by
        // timestamp.
        events.add(event);
        while (events.size() > MAX_EVENTS) {
            events.remove(0);
        }
        // Rate data is only recorded here, and publish goes ahead whatever isRateLimited would
        // report. A null sourceModule makes ConcurrentHashMap throw at this point, after the event
        // is already stored and before any subscriber is told.
        recordRateLimit(event.sourceModule());
        notifySubscribers(event);
        return event.id();
    }

    private void recordRateLimit(String module) {
        rateLimitLog.computeIfAbsent(module, k -> new CopyOnWriteArrayList<>()).add(Instant.now());
    }

    public void subscribe(String moduleId, Consumer<NotificationEvent> listener) {
        if (moduleId == null || moduleId.isBlank()) {
            throw new IllegalArgumentException("moduleId must not be blank");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        subscribers.put(moduleId, listener);
    }

    public void unsubscribe(String moduleId) {
        subscribers.remove(moduleId);
    }

    private void notifySubscribers(NotificationEvent event) {
        // Every listener receives every event, with no filtering by module. An Exception from one
        // listener is logged to standard error and the loop carries on, while an Error propagates
        // to the publisher.
        for (Consumer<NotificationEvent> subscriber : subscribers.values()) {
            try {
                subscriber.accept(event);
            } catch (Exception e) {
                System.err.println("Notification subscriber error: " + e.getMessage());
            }
        }
    }

    /**
     * Returns a sorted snapshot with the newest timestamp first. The stream sort is stable, so
     * events with equal timestamps keep insertion order. Callers can supply timestamps, so this
     * order can differ from publish order.
     */
    public List<NotificationEvent> getEvents() {
        return Collections.unmodifiableList(
                events.stream()
                        .sorted(Comparator.comparing(NotificationEvent::timestamp).reversed())
                        .collect(Collectors.toList())
        );
    }

    /**
     * Unlike getEvents, this and the other filtered queries return a new list that is not wrapped
     * as unmodifiable; changing it does not affect the store.
     */
    public List<NotificationEvent> getEventsBySeverity(Severity severity) {
        return events.stream()
                .filter(e -> e.severity() == severity)
                .sorted(Comparator.comparing(NotificationEvent::timestamp).reversed())
                .collect(Collectors.toList());
    }

    public List<NotificationEvent> getEventsByCategory(Category category) {
        return events.stream()
                .filter(e -> e.category() == category)
                .sorted(Comparator.comparing(NotificationEvent::timestamp).reversed())
                .collect(Collectors.toList());
    }

    /**
     * Active means not dismissed, not acknowledged, not expired and not inside a snooze, each
     * checked against the current time on this call.
     */
    public List<NotificationEvent> getActiveEvents() {
        return events.stream()
                .filter(NotificationEvent::isActive)
                .sorted(Comparator.comparing(NotificationEvent::timestamp).reversed())
                .collect(Collectors.toList());
    }

    /**
     * Returns whether an event with this id was found; dismissing an event that is already
     * dismissed still returns true.
     */
    public boolean dismissEvent(String eventId) {
        NotificationEvent event = findEvent(eventId);
        if (event != null) {
            event.dismiss();
            return true;
        }
        return false;
    }

    public boolean acknowledgeEvent(String eventId) {
        NotificationEvent event = findEvent(eventId);
        if (event != null) {
            event.acknowledge();
            return true;
        }
        return false;
    }

    /**
     * Acknowledges the event only when it lists an action with the given id, and no action handler
     * is invoked here. The event is returned either way, or null when no event has eventId, so the
     * result does not show whether the action matched.
     */
    public NotificationEvent executeAction(String eventId, String actionId) {
        NotificationEvent event = findEvent(eventId);
        if (event != null) {
            event.actions().stream()
                    .filter(a -> a.id().equals(actionId))
                    .findFirst()
                    .ifPresent(a -> event.acknowledge());
        }
        return event;
    }

    public void expireOldEvents() {
        // Removes whatever isExpired reports, which includes acknowledged events under the
        // ACKNOWLEDGED policy; dismissed or acknowledged events under other policies stay stored.
        events.removeIf(NotificationEvent::isExpired);
    }

    public int getRecentCount(String module, Duration window) {
        // Counts only events still in the capped store whose timestamp is strictly after now minus
        // window, so evicted or removed events are not counted, unlike in the rate-limit log.
        Instant cutoff = Instant.now().minus(window);
        return (int) events.stream()
                .filter(e -> e.sourceModule().equals(module))
                .filter(e -> e.timestamp().isAfter(cutoff))
                .count();
    }

    public boolean isRateLimited(String module) {
        List<Instant> timestamps = rateLimitLog.get(module);
        if (timestamps == null || timestamps.isEmpty()) {
            return false;
        }
        Instant cutoff = Instant.now().minus(RATE_LIMIT_WINDOW);
        // Pruning happens here as a side effect, and it is what keeps a module's list from growing
        // without end. Example: 11 publishes within the last minute return true, 10 return false.
        timestamps.removeIf(t -> t.isBefore(cutoff));
        return timestamps.size() > RATE_LIMIT_MAX;
    }

    public void clearRateLimits() {
        rateLimitLog.clear();
    }

    /**
     * Unlike clearRateLimits, this also drops every stored event and every subscriber.
     */
    public void clear() {
        events.clear();
        subscribers.clear();
        rateLimitLog.clear();
    }

    public int eventCount() {
        return events.size();
    }

    public int subscriberCount() {
        return subscribers.size();
    }

    NotificationEvent findEvent(String eventId) {
        // Linear scan that returns the first match in insertion order; ids supplied by callers can
        // repeat, and only the earliest-stored event with that id is changed by the dismiss,
        // acknowledge, snooze and action calls.
        return events.stream()
                .filter(e -> e.id().equals(eventId))
                .findFirst()
                .orElse(null);
    }

    void snoozeEvent(String eventId, Duration duration) {
        NotificationEvent event = findEvent(eventId);
        if (event != null) {
            // The snooze end is fixed from the time of this call, and a later call replaces it; a
            // zero duration makes the event active again as soon as the clock moves past now.
            event.snooze(Instant.now().plus(duration));
        }
    }

    boolean removeEvent(String eventId) {
        // Removes every stored event with this id, not only the first, and reports whether any was
        // removed.
        return events.removeIf(e -> e.id().equals(eventId));
    }
}
