/*
 * Exercises the auto-updater services taken from the started Hero registry: the update
 * coordinator's check, stage, apply and rollback flow, channel switching, the binary differ, the
 * integrity validator and the scheduler. The services keep their state between tests. So each test
 * first reads what is already queued or counted, then asserts only on what its own calls change.
 * The first test depends on call order: a check queues one pending update, staging and applying
 * move it through "staged" to "applied", and a rollback removes it from the queue.
 */
package com.mivetix.core.autoupdater;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class UpdateCoordinatorTest {

    /**
     * Starts the service registry once before any test, since every lookup below goes through it.
     */
    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * Returns the queued update with this id, or null once it has left the queue; the rollback
     * check relies on the null.
     */
    private static PendingUpdate pending(UpdateCoordinator updates, String id) {
        return updates.getPendingUpdates().stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
    }

    @Test
    void checkApplyAndRollBackAnUpdateOnce() {
        UpdateCoordinator updates = get(UpdateCoordinator.class);
        NotificationService notifications = get(NotificationService.class);
        UpdaterReport before = get(UpdaterDiagnostics.class).generateReport();
        // The channel is pinned to stable because another test switches channels, and the expected
        // check result and the per-channel counter below are both for stable.
        updates.setChannel("stable");
        notifications.clearNotifications();
        // The ids already queued are recorded first, so the single update added by this check can
        // be picked out even when the queue is not empty.
        Set<String> known = new HashSet<>();
        updates.getPendingUpdates().forEach(p -> known.add(p.id()));

        // The record is compared whole: an update is available, its version is 1.0.1, the count is
        // 1 and the channel is stable.
        assertEquals(new UpdateCheckResult(true, "1.0.1", 1, "stable"), updates.checkForUpdates());
        List<PendingUpdate> added = updates.getPendingUpdates().stream().filter(p -> !known.contains(p.id())).toList();
        assertEquals(1, added.size());
        String id = added.get(0).id();
        assertEquals("pending", added.get(0).status());
        // Notifications were cleared above, so the notice raised by the check is the first one in
        // the list.
        assertEquals("Update Available", notifications.getNotifications().get(0).title());

        assertTrue(updates.stageUpdate(id));
        assertEquals("staged", pending(updates, id).status());
        assertTrue(updates.applyUpdate(id));
        assertEquals("applied", pending(updates, id).status());
        assertFalse(updates.isUpdating());
        // The newest history entry is the one just applied, and its status is "success" rather
        // than the queue's "applied".
        PendingUpdate last = updates.getUpdateHistory().get(updates.getUpdateHistory().size() - 1);
        assertEquals("1.0.1", last.version());
        assertEquals("success", last.status());
        // Neither notification has been read, so the unread count matches the total of two.
        assertEquals(2, notifications.getNotifications().size());
        assertEquals(2, notifications.unreadNotificationCount());
        assertEquals("Update Applied", notifications.getNotifications().get(1).title());

        UpdaterReport after = get(UpdaterDiagnostics.class).generateReport();
        // Each count is compared with the report taken before the check, so checks made by other
        // tests do not matter: one check, one success and one stable update were added.
        assertEquals(before.totalChecks() + 1, after.totalChecks());
        assertEquals(before.successfulUpdates() + 1, after.successfulUpdates());
        assertEquals(before.updatesByChannel().getOrDefault("stable", 0L) + 1, after.updatesByChannel().get("stable"));

        // 1.0.1 is now the current version: nothing more to offer or queue
        int queued = updates.getPendingUpdates().size();
        assertFalse(updates.checkForUpdates().available());
        assertEquals(queued, updates.getPendingUpdates().size());
        // An unknown id is refused by both apply and stage, which return false.
        assertFalse(updates.applyUpdate("upd-unknown"));
        assertFalse(updates.stageUpdate("upd-unknown"));

        assertTrue(updates.rollbackUpdate(id));
        assertNull(pending(updates, id));
        // A second rollback of the same id returns false, because the update has already left the
        // queue.
        assertFalse(updates.rollbackUpdate(id));
        assertEquals(before.totalRollbacks() + 1, get(UpdaterDiagnostics.class).generateReport().totalRollbacks());

        // Clearing also resets the unread count to zero.
        notifications.clearNotifications();
        assertEquals(0, notifications.unreadNotificationCount());
        assertTrue(notifications.getNotifications().isEmpty());
    }

    /**
     * setChannel keeps the current channel when the name is not registered with the
     * ReleaseChannelManager, and accepts the same name once it is registered; the test ends on
     * stable for the other tests.
     */
    @Test
    void channelChangesOnlyToAKnownChannel() {
        UpdateCoordinator updates = get(UpdateCoordinator.class);
        ReleaseChannelManager channels = get(ReleaseChannelManager.class);
        updates.setChannel("beta");
        assertEquals("beta", updates.getChannel());
        updates.setChannel("upd-nightly");
        assertEquals("beta", updates.getChannel());
        channels.registerChannel("upd-nightly", "Nightly builds", true);
        assertTrue(channels.getAvailableChannels().contains("upd-nightly"));
        updates.setChannel("upd-nightly");
        assertEquals("upd-nightly", updates.getChannel());
        updates.setChannel("stable");
    }

    @Test
    void patchRebuildsTheNewBytes() {
        BinaryDiffer differ = get(BinaryDiffer.class);
        // Diffing {1, 2} against {1, 3} gives patch data {0, 1}: zero where the bytes match and a
        // nonzero byte where they differ.
        BinaryPatch patch = differ.computeDiff(new byte[]{1, 2}, new byte[]{1, 3});
        assertArrayEquals(new byte[]{0, 1}, patch.patchData());
        assertEquals("xdelta", patch.format());
        assertArrayEquals(new byte[]{1, 3}, differ.applyPatch(new byte[]{1, 2}, patch));
        byte[] longer = {9, 8, 7, 6};
        // A patch also rebuilds a target that is longer or shorter than its source.
        assertArrayEquals(longer, differ.applyPatch(new byte[]{1, 2}, differ.computeDiff(new byte[]{1, 2}, longer)));
        byte[] shorter = {4};
        assertArrayEquals(shorter, differ.applyPatch(new byte[]{1, 2, 3}, differ.computeDiff(new byte[]{1, 2, 3}, shorter)));
        // A null source yields no patch at all, and applying a patch to a null source yields an
        // empty array.
        assertNull(differ.computeDiff(null, new byte[]{1}));
        assertArrayEquals(new byte[0], differ.applyPatch(null, patch));
        assertTrue(differ.supportsFormat("bsdiff"));
        assertFalse(differ.supportsFormat("zip"));
    }

    @Test
    void integrityChecksHashSignatureAndUpdate() {
        IntegrityValidator validator = get(IntegrityValidator.class);
        // The expected digest is accepted for "abc" and rejected after a change of one character;
        // a null input is refused.
        assertTrue(validator.validateHash("abc", "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"));
        assertFalse(validator.validateHash("abd", "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"));
        assertFalse(validator.validateHash(null, "x"));
        // A signature is accepted when it is the decimal String.hashCode of the data.
        assertTrue(validator.validateSignature("data", String.valueOf("data".hashCode())));
        assertFalse(validator.validateSignature("data", "sig"));
        assertTrue(validator.validateUpdate("upd-int-1").valid());
        // validateUpdate keeps a history of validations for each update id, one entry here.
        assertEquals(1, validator.getValidationHistory("upd-int-1").size());
        assertFalse(validator.validateUpdate(null).valid());
    }

    @Test
    void scheduledCheckRunsAnUpdateCheck() {
        Scheduler scheduler = get(Scheduler.class);
        UpdaterDiagnostics diagnostics = get(UpdaterDiagnostics.class);
        // A negative interval schedules nothing.
        scheduler.scheduleCheck(-5);
        assertFalse(scheduler.isScheduled());
        // The time is read before scheduling, so the next check must fall at least 60 seconds
        // after it.
        long now = System.currentTimeMillis();
        scheduler.scheduleCheck(60_000);
        try {
            assertTrue(scheduler.isScheduled());
            assertTrue(scheduler.nextCheckTime() >= now + 60_000);
            long checks = diagnostics.totalChecks();
            // runNow performs a check immediately, without waiting for the interval, and the
            // diagnostics count it.
            assertTrue(scheduler.runNow());
            assertEquals(checks + 1, diagnostics.totalChecks());
        } finally {
            // Cancelling in finally stops the schedule even when an assertion fails, so it does
            // not outlive this test.
            scheduler.cancelScheduledCheck();
        }
        assertFalse(scheduler.isScheduled());
    }
}
