/*
 * Tests the workspace continuity flow of the bootstrapped `ContinuityManager` and the parts it
 * shares through the service registry. Captured snapshots are kept in `SnapshotStore`, hold state
 * serialized by `WorkspaceSerializer`, and can be restored by id. Per-user status tracks capture,
 * restore and pause. The tests also cover resume hand-off and replay, conflict detection and
 * resolution, and serializer round trips. All user ids start with "cc-test-" and differ between
 * tests, so per-user lists and counts are not mixed up by the shared registry.
 */
package com.mivetix.core.cloudcontinuity;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ContinuityManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static ContinuityManager cm() { return Hero.services().resolve(ContinuityManager.class); }

    @Test
    void captureStoresASnapshotThatRestores() {
        ContinuitySnapshot s = cm().captureSnapshot("cc-test-cap");
        // The device id is "device_" followed by the user id.
        assertEquals("device_cc-test-cap", s.deviceId());
        // The first snapshot taken for a user starts at version 1.
        assertEquals(1, s.version());
        assertEquals("cc-test-cap", Hero.services().resolve(WorkspaceSerializer.class).deserialize(s.state()).userId());
        // The store lists only this user's snapshots, and it lists them in full.
        assertEquals(List.of(s), Hero.services().resolve(SnapshotStore.class).listSnapshots("cc-test-cap"));
        assertEquals(new RestoreResult(true, s.id(), "Restored", 1), cm().restoreSnapshot(s.id()));
        // A missing id fails and echoes the given id, while a null id echoes an empty string.
        assertEquals(new RestoreResult(false, "nope", "Snapshot not found", 0), cm().restoreSnapshot("nope"));
        assertEquals(new RestoreResult(false, "", "No snapshot ID", 0), cm().restoreSnapshot(null));
        assertNull(cm().captureSnapshot(null));
    }

    @Test
    void statusIsPerUserAndPauseStopsCapture() throws Exception {
        cm().captureSnapshot("cc-test-u1");
        // The short sleep gives the second capture a later timestamp, so `lastSnapshot` can only
        // match it.
        Thread.sleep(2);
        ContinuitySnapshot latest = cm().captureSnapshot("cc-test-u1");
        cm().captureSnapshot("cc-test-u2");
        // The clock is read before the restore, so `lastRestore` has to be at or after it.
        long before = System.currentTimeMillis();
        cm().restoreSnapshot(latest.id());
        cm().pauseContinuity("cc-test-u1");
        // Capture returns null while the user is paused.
        assertNull(cm().captureSnapshot("cc-test-u1"));
        ContinuityStatus st = cm().getStatus("cc-test-u1");
        assertFalse(st.active());
        assertEquals(latest.createdAt(), st.lastSnapshot());
        assertTrue(st.lastRestore() >= before);
        // u1 captured twice here, giving 2; u2 captured once, giving 1 on the next line.
        assertEquals(2, st.pendingChanges());
        // u2 was never restored, so its last restore time is 0.
        assertEquals(new ContinuityStatus(true, cm().getStatus("cc-test-u2").lastSnapshot(), 0L, 1), cm().getStatus("cc-test-u2"));
        cm().resumeContinuity("cc-test-u1");
        assertNotNull(cm().captureSnapshot("cc-test-u1"));
        // A null user gives an inactive status with every value zero.
        assertEquals(new ContinuityStatus(false, 0, 0, 0), cm().getStatus(null));
    }

    @Test
    void resumeHandOffAndReplay() {
        ResumeCoordinator rc = Hero.services().resolve(ResumeCoordinator.class);
        ResumeCoordinator.ResumeRequest req = cm().detectResumeRequest("cc-test-pc");
        assertTrue(req.valid());
        ResumeCoordinator.ResumePlan plan = rc.prepareResume(req.id());
        // The resume plan always has five steps.
        assertEquals(5, plan.steps().size());
        assertTrue(rc.executeResume(plan.id()).success());
        assertFalse(rc.executeResume("nope").success());
        // Unknown request ids give a failed execution and a null plan instead of throwing.
        assertNull(rc.prepareResume("nope"));
        rc.cancelResume(req.id());
        // Cancelling removes the request from the active list.
        assertFalse(rc.getActiveResumeRequests().contains(req));
        assertNull(cm().detectResumeRequest(null));
        assertEquals(new ReplayResult(true, 5, 0, "Actions replayed"), cm().replayPendingActions("cc-test-u1"));
        assertEquals(new ReplayResult(false, 0, 0, "No user ID"), cm().replayPendingActions(null));
    }

    @Test
    void resolveAllTouchesOnlyThatUsersConflicts() {
        ConflictResolver cr = Hero.services().resolve(ConflictResolver.class);
        // The two states differ only in their first map, which is reported as a single
        // "open_project" conflict.
        WorkspaceState local = new WorkspaceState("x", Map.of("p", "a"), Map.of(), "", Map.of(), Map.of());
        WorkspaceState remote = new WorkspaceState("x", Map.of("p", "b"), Map.of(), "", Map.of(), Map.of());
        List<ConflictResolver.ContinuityConflict> c1 = cr.detectConflicts("cc-test-r1", local, remote);
        List<ConflictResolver.ContinuityConflict> c2 = cr.detectConflicts("cc-test-r2", local, remote);
        assertEquals("open_project", c1.get(0).dataType());
        assertEquals(1, c1.size());
        // `resolveAll` resolves only r1's one conflict; r2's conflict is still there to resolve on
        // the next line.
        assertEquals(1, cr.resolveAll("cc-test-r1", "local"));
        assertTrue(cr.resolveConflict(c2.get(0).id(), "remote"));
        assertEquals(List.of(), cr.detectConflicts(null, local, remote));
        assertEquals(0, cr.resolveAll(null, "local"));
    }

    @Test
    void serializerRoundTripsAndRejectsEmptyInput() {
        WorkspaceSerializer ws = Hero.services().resolve(WorkspaceSerializer.class);
        // Each field is non-empty, so the round trip exercises all of them.
        WorkspaceState st = new WorkspaceState("cc-test-ser", Map.of("p", "1"), Map.of("op", "x"), "c7", Map.of("f", "on"), Map.of("e", "pro"));
        assertEquals(st, ws.deserialize(ws.serialize(st)));
        ContinuitySnapshot snap = new ContinuitySnapshot("id1", "cc-test-ser", ws.serialize(st), "pc", 42L, 3);
        ContinuitySnapshot back = ws.deserializeSnapshot(ws.serializeSnapshot(snap));
        assertEquals(st, ws.deserialize(back.state()));
        // `List.of` boxes 42L as a Long and 3 as an Integer, so this also fixes the types of
        // createdAt and version.
        assertEquals(List.of("id1", "cc-test-ser", "pc", 42L, 3),
            List.of(back.id(), back.userId(), back.deviceId(), back.createdAt(), back.version()));
        // Null serializes to an empty array, and an empty array deserializes to null.
        assertEquals(0, ws.serialize(null).length);
        assertNull(ws.deserialize(new byte[0]));
        assertNull(ws.deserializeSnapshot(null));
    }
}
