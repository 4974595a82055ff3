/*
 * Drives the notification center: publishing through info, warn, error and plugin notifications,
 * and actions that move events from the active set into history. It also covers snooze and
 * dismiss, history search, filters with a saved filter file, subscribers, module muting and rate
 * limiting. The center is shared through the service registry, so titles and module ids carry the
 * notiftest prefix, and history assertions read the newest entry with getHistory(1). Active events
 * are looked up on the event bus with findEvent; once acted on, they appear only in history.
 */
package com.mivetix.core.notification;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

class NotificationCenterTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static NotificationCenter center() {
        return Hero.services().resolve(NotificationCenter.class);
    }

    /**
     * True while the event id is still among the active notifications.
     */
    private static boolean active(NotificationCenter nc, String id) {
        return nc.getActive().stream().anyMatch(e -> e.id().equals(id));
    }

    @Test
    void publishesAndRefusesBlankPlugin() {
        NotificationCenter nc = center();
        String id = nc.info("Sync", "notiftest done");
        assertTrue(active(nc, id));
        String pluginId = nc.publishPluginNotification("notiftest-plugin", NotificationEventBus.Severity.HIGH, "P", "m");
        // Plugin notifications get category PLUGIN, with the plugin id as their source module.
        assertEquals(NotificationEventBus.Category.PLUGIN, nc.eventBus().findEvent(pluginId).category());
        assertEquals("notiftest-plugin", nc.eventBus().findEvent(pluginId).sourceModule());
        // A blank plugin id throws; a muted module publishes nothing and gets an empty id back,
        // and the mute matches regardless of case.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> nc.publishPluginNotification("", NotificationEventBus.Severity.LOW, "t", "m"));
        assertEquals("pluginId must not be blank", e.getMessage());
        nc.muteModule("notiftest-plugin");
        assertEquals("", nc.publishPluginNotification("NotifTest-Plugin", NotificationEventBus.Severity.LOW, "t", "m"));
        nc.unmuteModule("notiftest-plugin");
    }

    @Test
    void actionsArchiveTheEventAndSnoozeHidesIt() {
        NotificationCenter nc = center();
        String id = nc.info("Sync", "done");
        // copyDetails formats the event as Title, Severity, Category, Module, Time and Message
        // lines, and info uses NORMAL severity, SYSTEM category and module system; copying
        // archives the event, so it leaves the active set.
        String details = nc.copyDetails(id);
        assertTrue(details.startsWith("Title: Sync\nSeverity: NORMAL\nCategory: SYSTEM\nModule: system\nTime: "), details);
        assertTrue(details.endsWith("Message: done\n"));
        assertFalse(active(nc, id));

        String snoozed = nc.warn("notiftest-snooze", "later");
        // Snooze removes the event from the active set and writes a SNOOZED history entry, while a
        // zero duration throws.
        assertTrue(nc.snooze(snoozed, Duration.ofMinutes(5)));
        assertFalse(active(nc, snoozed));
        assertEquals(NotificationHistory.HistoryStatus.SNOOZED, nc.getHistory(1).get(0).status());
        assertEquals("duration must be positive",
                assertThrows(IllegalArgumentException.class, () -> nc.snooze(snoozed, Duration.ZERO)).getMessage());

        String copied = nc.error("notiftest-copy", "boom");
        // executeAction with copy_details archives the event just as copyDetails does, so the
        // newest history entry is this error.
        assertTrue(nc.actionHandler().executeAction(copied, "copy_details"));
        assertEquals("notiftest-copy", nc.getHistory(1).get(0).title());

        String retried = nc.warn("notiftest-retry", "again");
        // retry removes the original from the bus and republishes it under a new id, with a
        // [RETRY] title prefix.
        nc.retry(retried);
        assertNull(nc.eventBus().findEvent(retried));
        assertTrue(nc.getActive().stream().anyMatch(e -> e.title().equals("[RETRY] notiftest-retry")));

        String dismissed = nc.info("notiftest-dismiss", "x");
        // dismiss returns true once, and the second call finds no active event.
        assertTrue(nc.dismiss(dismissed));
        assertFalse(nc.dismiss(dismissed));
        assertEquals(NotificationHistory.HistoryStatus.DISMISSED, nc.getHistory(1).get(0).status());

        List<String> custom = new CopyOnWriteArrayList<>();
        // Custom action names match regardless of case, so a name registered as NotifTest-Open
        // runs as notiftest-open, and the handler receives the event id; an unregistered name
        // returns false.
        nc.actionHandler().registerCustomAction("NotifTest-Open", custom::add);
        String other = nc.info("notiftest-custom", "x");
        assertTrue(nc.actionHandler().executeAction(other, "notiftest-open"));
        assertEquals(List.of(other), custom);
        assertFalse(nc.actionHandler().executeAction(other, "notiftest-unknown"));
    }

    @Test
    void historySearchFilterAndSavedFilter(@TempDir Path dir) throws Exception {
        NotificationCenter nc = center();
        // Records two history entries under the same title: a dismissed error and a snoozed
        // success.
        nc.dismiss(nc.error("notiftest-hist", "disk full"));
        nc.snooze(nc.success("notiftest-hist", "saved"), Duration.ofMinutes(1));

        List<NotificationHistory.HistoryEntry> found = nc.search("NOTIFTEST-HIST");
        // Search ignores case and returns the newest entry first.
        assertEquals(List.of("saved", "disk full"), found.stream().map(NotificationHistory.HistoryEntry::message).toList());
        assertTrue(nc.getStats().get(NotificationEventBus.Severity.CRITICAL) >= 1);

        NotificationFilterEngine.FilterCriteria critical = nc.filterEngine().createFilter()
                .minSeverity(NotificationEventBus.Severity.CRITICAL).showRead(true).profileFilter("notiftest-hist").build();
        // With showRead on and a CRITICAL minimum, only the dismissed error passes; default
        // criteria leave it out and keep only the snoozed success.
        assertEquals(List.of("disk full"), nc.getFilteredHistory(critical).stream().map(NotificationHistory.HistoryEntry::message).toList());
        NotificationFilterEngine.FilterCriteria unread = nc.filterEngine().createFilter().profileFilter("notiftest-hist").build();
        assertEquals(List.of("saved"), nc.getFilteredHistory(unread).stream().map(NotificationHistory.HistoryEntry::message).toList());

        NotificationFilterEngine engine = new NotificationFilterEngine();
        engine.setGlobalFilter(critical);
        // A filter saved to a properties file and loaded into a fresh engine compares equal to the
        // original.
        engine.saveFilter(dir.resolve("f.properties"));
        NotificationFilterEngine loaded = new NotificationFilterEngine();
        loaded.loadFilter(dir.resolve("f.properties"));
        assertEquals(critical, loaded.getGlobalFilter());
    }

    @Test
    void subscribersStillHearAfterClearAllAndMuteAndRateQuery() {
        NotificationCenter nc = center();
        List<String> heard = new CopyOnWriteArrayList<>();
        // A subscription keyed by module id receives the title of every later publication, while a
        // blank module id throws.
        nc.eventBus().subscribe("notiftest-sub", e -> heard.add(e.title()));
        assertEquals("moduleId must not be blank",
                assertThrows(IllegalArgumentException.class, () -> nc.eventBus().subscribe(" ", e -> { })).getMessage());
        nc.info("notiftest-before", "x");
        // clearAll empties both the active set and history but keeps subscribers, so heard still
        // grows afterwards.
        nc.clearAll();
        assertEquals(0, nc.activeCount());
        assertEquals(0, nc.historyCount());
        nc.info("notiftest-after", "x");
        assertEquals(List.of("notiftest-before", "notiftest-after"), heard);

        // Muting ignores case; while system is muted, info publishes nothing and returns an empty
        // id.
        nc.muteModule("System");
        assertTrue(nc.isModuleMuted("system"));
        assertEquals("", nc.info("notiftest-muted", "x"));
        nc.unmuteModule("system");

        // All eleven plugin notifications still publish with a non-empty id, yet the module then
        // reports being rate limited; a module that never published does not.
        for (int i = 0; i < 11; i++) {
            assertFalse(nc.publishPluginNotification("notiftest-rate", NotificationEventBus.Severity.LOW, "r" + i, "m").isEmpty());
        }
        assertTrue(nc.isRateLimited("notiftest-rate"));
        assertFalse(nc.isRateLimited("notiftest-quiet"));
        // Unsubscribes so that later publications no longer append to heard.
        nc.eventBus().unsubscribe("notiftest-sub");
    }
}
