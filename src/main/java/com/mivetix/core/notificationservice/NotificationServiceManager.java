/*
 * Renders a named template for a user, localizes it, adds it to a per-user in-memory history and
 * queues one delivery job for each requested channel the user's preferences allow.
 * sendNotification is the single pipeline: sendBulk runs it once per request, and getNotifications
 * and markRead read or update the same history map. The constructor builds every collaborator
 * itself, so a send can only succeed for templates registered through getTemplateEngine. Channel
 * choices go through the preference store that getPreferences and setPreference expose.
 */
package com.mivetix.core.notificationservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationServiceManager {

    private static final Logger log = LoggerFactory.getLogger(NotificationServiceManager.class);

    private final TemplateEngine templateEngine;
    private final DeliveryQueue deliveryQueue;
    private final DeviceEndpointStore deviceEndpointStore;
    private final PreferenceProfileStore preferenceProfileStore;
    private final LocalizationEngine localizationEngine;
    private final DeliveryTracker deliveryTracker;
    private final NotificationDiagnostics diagnostics;
    /**
     * History per user id in send order; sendNotification appends and markRead replaces entries in
     * place.
     */
    private final Map<String, List<Notification>> userNotifications = new ConcurrentHashMap<>();

    public NotificationServiceManager() {
        this.templateEngine = new TemplateEngine();
        this.deliveryQueue = new DeliveryQueue();
        this.deviceEndpointStore = new DeviceEndpointStore();
        this.preferenceProfileStore = new PreferenceProfileStore();
        this.localizationEngine = new LocalizationEngine();
        this.deliveryTracker = new DeliveryTracker();
        this.diagnostics = new NotificationDiagnostics();
    }

    public SendResult sendNotification(SendRequest request) {
        // A null request or null ids give a failure result instead of an exception, and every
        // failure result carries a null notification id.
        if (request == null || request.userId() == null || request.templateName() == null) {
            diagnostics.recordError("sendNotification", "invalid request");
            return new SendResult(false, null, "invalid request");
        }

        // Checking here gives a missing template its own message, since render would return the
        // same empty string it returns for a failed render.
        String template = templateEngine.getTemplate(request.templateName());
        if (template == null) {
            diagnostics.recordError("sendNotification", "template not found: " + request.templateName());
            return new SendResult(false, null, "template not found");
        }

        String rendered = templateEngine.render(request.templateName(), request.variables());
        // An empty string also comes back when a registered template renders to nothing, so an
        // empty template fails here.
        if (rendered.isEmpty()) {
            diagnostics.recordError("sendNotification", "rendering failed");
            return new SendResult(false, null, "rendering failed");
        }

        String userId = request.userId();
        String locale = localizationEngine.getLocale(userId);
        String localized = localizationEngine.localize(rendered, locale);

        String notificationId = UUID.randomUUID().toString();
        long now = Instant.now().toEpochMilli();

        // The template name fills the slot markRead reads back as title, and the final false is
        // the flag markRead sets to true; the entry is stored even if no channel below is enabled.
        Notification notification = new Notification(notificationId, userId,
                request.templateName(), localized, "notification", now, false);

        userNotifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(notification);

        List<String> channels = request.channels();
        // SendRequest turns a null channel list into an empty one, which falls back to in_app, a
        // channel that is on by default.
        if (channels.isEmpty()) {
            channels = List.of("in_app");
        }

        for (String channel : channels) {
            // Disabled channels are skipped silently, so a send can report success with zero jobs
            // queued.
            if (preferenceProfileStore.isChannelEnabled(userId, channel)) {
                DeliveryJob job = new DeliveryJob(UUID.randomUUID().toString(),
                        notificationId, channel, userId, localized, 0, "pending");
                deliveryQueue.enqueue(job);
            }
        }

        diagnostics.recordNotificationSent();
        diagnostics.recordTemplateRender();

        log.info("Notification {} sent to user {}", notificationId, userId);

        return new SendResult(true, notificationId, "notification sent");
    }

    public List<SendResult> sendBulk(List<SendRequest> requests) {
        if (requests == null) {
            return List.of();
        }

        List<SendResult> results = new ArrayList<>();
        for (SendRequest req : requests) {
            results.add(sendNotification(req));
        }
        // A null element yields an invalid-request result rather than stopping the batch, so
        // results match requests one to one.
        return List.copyOf(results);
    }

    public List<Notification> getNotifications(String userId) {
        if (userId == null) {
            return List.of();
        }

        List<Notification> notifs = userNotifications.get(userId);
        if (notifs == null) {
            return List.of();
        }

        // The snapshot does not change with later sends, and because markRead swaps in a new
        // entry, it keeps the old unread one.
        return List.copyOf(notifs);
    }

    public void markRead(String notificationId) {
        if (notificationId == null) {
            return;
        }

        // Notifications are indexed only by user, so every list is scanned; the first match ends
        // the search and an unknown id does nothing.
        for (Map.Entry<String, List<Notification>> entry : userNotifications.entrySet()) {
            List<Notification> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                Notification n = list.get(i);
                if (n.id().equals(notificationId)) {
                    Notification updated = new Notification(n.id(), n.userId(), n.title(),
                            n.message(), n.type(), n.timestamp(), true);
                    list.set(i, updated);
                    log.info("Marked notification {} as read", notificationId);
                    return;
                }
            }
        }
    }

    public TemplateEngine getTemplateEngine() { return templateEngine; }

    public Map<String, Boolean> getPreferences(String userId) {
        if (userId == null) {
            return Map.of();
        }
        return preferenceProfileStore.getAllPreferences(userId);
    }

    public void setPreference(String userId, String channel, boolean enabled) {
        if (userId == null || channel == null) {
            return;
        }
        preferenceProfileStore.setChannelEnabled(userId, channel, enabled);
    }
}
