/*
 * Tests the notification service manager: template-rendered sends into a per-user inbox, refusal
 * of bad requests, bulk sends, read marking and channel preferences. The templates ns-t-welcome
 * and ns-t-empty are registered once in boot on the shared manager, so each test uses its own user
 * id to keep inboxes apart. Each request names a user, a template, values for its {{name}}
 * placeholders and a list of channels.
 */
package com.mivetix.core.notificationservice;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NotificationServiceManagerTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        // Registered before any test runs; the empty template lets a send fail at rendering even
        // though its template is found.
        notifications().getTemplateEngine().registerTemplate("ns-t-welcome", "Hi {{name}}");
        notifications().getTemplateEngine().registerTemplate("ns-t-empty", "");
    }

    private static NotificationServiceManager notifications() {
        return Hero.services().resolve(NotificationServiceManager.class);
    }

    @Test
    void templatedNotificationLandsInTheInbox() {
        NotificationServiceManager n = notifications();
        // The title is the template id and the message is the template rendered with name=Alex;
        // the result id matches the inbox entry, which starts unread.
        SendResult r = n.sendNotification(new SendRequest("ns-t-u1", "ns-t-welcome", Map.of("name", "Alex"), List.of("email")));
        assertTrue(r.success());
        assertEquals("notification sent", r.message());
        List<Notification> inbox = n.getNotifications("ns-t-u1");
        assertEquals(1, inbox.size());
        Notification got = inbox.get(0);
        assertEquals(r.notificationId(), got.id());
        assertEquals("Hi Alex", got.message());
        assertEquals("ns-t-welcome", got.title());
        assertFalse(got.read());
    }

    @Test
    void badRequestsAreRefused() {
        NotificationServiceManager n = notifications();
        // A null request gives a failed result with a null id, while an unknown template and a
        // template that renders empty give distinct messages; none of these reach the inbox.
        assertEquals(new SendResult(false, null, "invalid request"), n.sendNotification(null));
        assertEquals("template not found",
                n.sendNotification(new SendRequest("ns-t-u2", "ns-t-missing", Map.of(), List.of())).message());
        assertEquals("rendering failed",
                n.sendNotification(new SendRequest("ns-t-u2", "ns-t-empty", Map.of(), List.of())).message());
        // SendRequest rejects a null user id or template id at construction.
        assertThrows(IllegalArgumentException.class, () -> new SendRequest(null, "ns-t-welcome", Map.of(), List.of()));
        assertThrows(IllegalArgumentException.class, () -> new SendRequest("ns-t-u2", null, Map.of(), List.of()));
        assertEquals(List.of(), n.getNotifications("ns-t-u2"));
    }

    @Test
    void bulkSendGivesOneResultPerRequest() {
        NotificationServiceManager n = notifications();
        List<SendResult> results = n.sendBulk(List.of(
                new SendRequest("ns-t-u3", "ns-t-welcome", Map.of("name", "A"), List.of()),
                new SendRequest("ns-t-u3", "ns-t-missing", Map.of(), List.of()),
                new SendRequest("ns-t-u3", "ns-t-welcome", Map.of("name", "B"), List.of("sms"))));
        // Results line up with request positions, including the failed middle one; only the two
        // successes enter the inbox, in send order, and a null list yields no results.
        assertEquals(List.of(true, false, true), results.stream().map(SendResult::success).toList());
        assertEquals(List.of("Hi A", "Hi B"), n.getNotifications("ns-t-u3").stream().map(Notification::message).toList());
        assertEquals(List.of(), n.sendBulk(null));
    }

    @Test
    void notificationsAreMarkedRead() {
        NotificationServiceManager n = notifications();
        String first = n.sendNotification(new SendRequest("ns-t-u4", "ns-t-welcome", Map.of("name", "X"), List.of())).notificationId();
        String second = n.sendNotification(new SendRequest("ns-t-u4", "ns-t-welcome", Map.of("name", "Y"), List.of())).notificationId();
        // Marking the second notification leaves the first unread, a null id is ignored, and the
        // inbox keeps send order.
        n.markRead(second);
        n.markRead(null);
        assertEquals(List.of(false, true), n.getNotifications("ns-t-u4").stream().map(Notification::read).toList());
        assertEquals(first, n.getNotifications("ns-t-u4").get(0).id());
        // A null user gets an empty inbox.
        assertEquals(List.of(), n.getNotifications(null));
    }

    @Test
    void channelPreferencesHaveDefaultsAndCanBeChanged() {
        NotificationServiceManager n = notifications();
        // By default every channel is enabled except sms.
        assertEquals(Map.of("email", true, "push", true, "sms", false, "in_app", true), n.getPreferences("ns-t-u5"));
        n.setPreference("ns-t-u5", "email", false);
        // A null channel or user is ignored, so sms stays false for this user.
        n.setPreference("ns-t-u5", null, true);
        n.setPreference(null, "sms", true);
        assertEquals(false, n.getPreferences("ns-t-u5").get("email"));
        assertEquals(false, n.getPreferences("ns-t-u5").get("sms"));
        // A null user gets an empty map, and a channel outside the defaults reads as absent rather
        // than false.
        assertEquals(Map.of(), n.getPreferences(null));
        assertNull(n.getPreferences("ns-t-u5").get("fax"));
    }
}
