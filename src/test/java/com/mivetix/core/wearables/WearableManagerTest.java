/*
 * Exercises the wearable notification service resolved from the shared service registry, with
 * HeroBootstrap.start run once per class. Devices are registered per user, and sendNotification
 * puts one delivery per distinct device token on DeliveryQueue. processNextDelivery takes
 * deliveries off that queue while WearableDiagnostics counts devices and outcomes. The registry
 * and its queue persist across tests, so each test reads counts first and asserts differences, and
 * the later tests empty the queue before measuring. Per-type preferences on the manager and
 * per-channel preferences on NotificationRouter both decide whether a send succeeds.
 */
package com.mivetix.core.wearables;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WearableManagerTest {

    /**
     * Runs once before any test; every helper below resolves from Hero.services(), which needs
     * this bootstrap to have filled the registry first.
     */
    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    /**
     * Resolved anew on each call instead of being held in a field.
     */
    private static WearableManager wearables() {
        return Hero.services().resolve(WearableManager.class);
    }

    private static DeliveryQueue queue() {
        return Hero.services().resolve(DeliveryQueue.class);
    }

    @Test
    void registeredDeviceHasAStatus() {
        WearableManager m = wearables();
        assertTrue(m.registerDevice("wr-u1", "wr-tok1", "watch"));
        // A fresh registration reports online, active and a battery level of 80; an unknown token
        // yields null rather than an empty status.
        DeviceStatus s = m.getDeviceStatus("wr-tok1");
        assertEquals("wr-tok1", s.deviceToken());
        assertTrue(s.online() && s.active());
        assertEquals(80, s.batteryLevel());
        assertNull(m.getDeviceStatus("wr-no-tok"));
    }

    @Test
    void sendQueuesOneDeliveryPerDeviceEvenWhenRegisteredTwice() {
        WearableManager m = wearables();
        m.registerDevice("wr-u2", "wr-tok2", "watch");
        // Registering the same user and token twice must not double the delivery: two distinct
        // tokens give pending + 2, not 3.
        m.registerDevice("wr-u2", "wr-tok2", "watch");
        m.registerDevice("wr-u2", "wr-tok3", "band");
        // Snapshot taken before sending because earlier tests may have left deliveries in the
        // shared queue.
        int pending = queue().getPendingCount();
        assertTrue(m.sendNotification("wr-u2", "t", "b", "chat"));
        assertEquals(pending + 2, queue().getPendingCount());
        // A user with no registered devices makes the send return false.
        assertFalse(m.sendNotification("wr-nobody", "t", "b", "chat"));

        NotificationRouter router = Hero.services().resolve(NotificationRouter.class);
        // Turning off push leaves the preferred channel list empty and makes canDeliver false for
        // push.
        router.setChannelPreference("wr-u2", "push", false);
        assertEquals(List.of(), router.getPreferredChannels("wr-u2"));
        assertFalse(router.canDeliver("wr-u2", "push"));
        // Push being off does not stop a wearable send.
        assertTrue(m.sendNotification("wr-u2", "t", "b", "chat"));
        // Only switching off the wearable channel makes sendNotification return false.
        router.setChannelPreference("wr-u2", "wearable", false);
        assertFalse(m.sendNotification("wr-u2", "t", "b", "chat"));
    }

    @Test
    void disabledTypeIsNotSent() {
        WearableManager m = wearables();
        m.registerDevice("wr-u3", "wr-tok4", "watch");
        // A type set to false is stored in the user's preference map and blocks only that type, so
        // "friend" still queues exactly one delivery for the single device.
        m.setPreference("wr-u3", "chat", false);
        assertEquals(Map.of("chat", false), m.getPreferences("wr-u3"));
        int pending = queue().getPendingCount();
        assertFalse(m.sendNotification("wr-u3", "t", "b", "chat"));
        assertTrue(m.sendNotification("wr-u3", "t", "b", "friend"));
        assertEquals(pending + 1, queue().getPendingCount());
    }

    @Test
    void processedDeliveriesAreCounted() {
        WearableManager m = wearables();
        WearableDiagnostics d = Hero.services().resolve(WearableDiagnostics.class);
        // Loops until processNextDelivery returns a result with a null id, which marks an empty
        // queue, so the report read next starts from a settled state.
        while (m.processNextDelivery().deliveryId() != null) {
            // drain what other tests queued
        }
        WearableReport before = d.generateReport();
        m.registerDevice("wr-u4", "wr-tok5", "watch");
        m.sendNotification("wr-u4", "t", "b", "chat");
        // Processing takes the one queued delivery; its id carries the "del_" prefix and the
        // pending count drops to zero.
        DeliveryResult r = m.processNextDelivery();
        assertTrue(r.success());
        assertTrue(r.deliveryId().startsWith("del_"));
        assertEquals(0, queue().getPendingCount());
        // On an empty queue the result has a null id, success false and the message "queue empty";
        // the drain loops rely on that null id to stop.
        DeliveryResult empty = m.processNextDelivery();
        assertNull(empty.deliveryId());
        assertFalse(empty.success());
        assertEquals("queue empty", empty.errorMessage());
        // One new device and one delivered notification each add 1 to the report, and the failure
        // count stays unchanged.
        WearableReport after = d.generateReport();
        assertEquals(before.totalDevices() + 1, after.totalDevices());
        assertEquals(before.totalNotifications() + 1, after.totalNotifications());
        assertEquals(before.successfulNotifications() + 1, after.successfulNotifications());
        assertEquals(before.failedNotifications(), after.failedNotifications());
    }

    @Test
    void successRateCountsDeliveries() {
        WearableManager m = wearables();
        WearableDiagnostics d = Hero.services().resolve(WearableDiagnostics.class);
        while (m.processNextDelivery().deliveryId() != null) {
            // drain what other tests queued
        }
        // Two devices for one user, so a single send yields two deliveries to process.
        m.registerDevice("wr-u5", "wr-tok6", "watch");
        m.registerDevice("wr-u5", "wr-tok7", "band");
        WearableReport before = d.generateReport();
        assertTrue(m.sendNotification("wr-u5", "t", "b", "chat"));
        assertTrue(m.processNextDelivery().success());
        assertTrue(m.processNextDelivery().success());
        // recordDeliveryFailure is called directly to add failures without a failing delivery.
        d.recordDeliveryFailure();
        d.recordDeliveryFailure();
        // The rate is successes over successes plus failures: with 3 earlier successes and 1
        // earlier failure, delivered is 5 and the expected rate is 5 / (5 + 1 + 2) = 0.625.
        long delivered = before.successfulNotifications() + 2;
        assertEquals((double) delivered / (delivered + before.failedNotifications() + 2), d.deliverySuccessRate());
    }
}
