/*
 * Exercises the replay studio service, which is resolved from the shared service registry after a
 * one-time bootstrap. Recording sessions are started, fed frames through the recording engine and
 * stopped into saved replay files, which are then listed, looked up, played back and exported. The
 * tests check the null returns for unknown ids and the diagnostic counters that exports bump. The
 * service is shared across tests, so world ids carry an rs- prefix and counter checks compare
 * against values read before the action.
 */
package com.mivetix.core.replaystudio;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReplayStudioManagerTest {

    /**
     * Runs once before any test in the class, so every later resolve call finds a started
     * registry.
     */
    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static ReplayStudioManager studio() { return Hero.services().resolve(ReplayStudioManager.class); }

    /**
     * Records a replay in one go: it starts a session on the world, calls recordFrame once per
     * frame on that session id, then stops the session and returns the saved file. With frames 2,
     * the file is expected to report frameCount 2.
     */
    private static ReplayFile record(String worldId, int frames) {
        ReplayStudioManager studio = studio();
        RecordingSession session = studio.startRecording(worldId);
        for (int i = 0; i < frames; i++) studio.getRecordingEngine().recordFrame(session.sessionId());
        return studio.stopRecording(session.sessionId());
    }

    @Test
    void recordingProducesASavedReplay() {
        ReplayFile file = record("rs-w1", 2);
        // The replay id is the recording session id with a replay- prefix.
        assertEquals("replay-" + file.sessionId(), file.replayId());
        assertEquals("rs-w1", file.worldId());
        assertEquals(2, file.frameCount());
        assertTrue(studio().listRecordings().stream().anyMatch(m -> m.replayId().equals(file.replayId())));
        ReplayMetadata meta = studio().getReplayMetadata(file.replayId());
        assertEquals("rs-w1", meta.worldId());
        assertEquals(2, meta.frameCount());
        // An unknown replay id yields null metadata rather than an exception.
        assertNull(studio().getReplayMetadata("rs-no-such-replay"));
    }

    @Test
    void pausedSessionRecordsNoFramesAndUnknownStopIsNull() {
        ReplayStudioManager studio = studio();
        RecordingSession session = studio.startRecording("rs-w2");
        RecordingEngine engine = studio.getRecordingEngine();
        engine.recordFrame(session.sessionId());
        // One frame is recorded while active, one while paused (expected to be dropped) and one
        // after resume, so the stopped replay holds 2 frames, not 3.
        studio.pauseRecording(session.sessionId());
        assertEquals("paused", engine.getSessionStatus(session.sessionId()));
        engine.recordFrame(session.sessionId());
        studio.resumeRecording(session.sessionId());
        engine.recordFrame(session.sessionId());
        assertEquals(2, studio.stopRecording(session.sessionId()).frameCount());
        // A second stop on the same session id finds nothing to stop and returns null.
        assertNull(studio.stopRecording(session.sessionId()));
    }

    @Test
    void playbackSeeksPausesChangesSpeedAndStops() {
        ReplayFile file = record("rs-w3", 1);
        PlaybackSession play = studio().playReplay(file.replayId());
        assertEquals(file.replayId(), play.replayId());
        assertTrue(play.playing());
        assertEquals(1.0, play.speed());
        PlaybackEngine engine = studio().getPlaybackEngine();
        // Seek and speed are set before pausing, to check that pausing keeps both values.
        engine.seek(play.sessionId(), 42);
        engine.setPlaybackSpeed(play.sessionId(), 2.0);
        engine.pausePlayback(play.sessionId());
        assertEquals(42, engine.getCurrentFrame(play.sessionId()));
        assertEquals(2.0, engine.getPlaybackSpeed(play.sessionId()));
        engine.stopPlayback(play.sessionId());
        // After stopping, the current frame reads as -1 for the ended session.
        assertEquals(-1, engine.getCurrentFrame(play.sessionId()));
        assertNull(studio().playReplay("rs-no-such-replay"));
    }

    @Test
    void exportSucceedsForKnownReplaysAndRecordsErrorsOtherwise() {
        ReplayFile file = record("rs-w4", 1);
        ReplayDiagnostics diag = studio().getDiagnostics();
        // Counters are read first because other tests share the same diagnostics, so the report
        // must show exactly one more export and one more error than these baselines.
        long exports = diag.totalExports();
        long errors = diag.errorCount();
        ExportResult ok = studio().exportReplay(file.replayId(), "mp4");
        assertTrue(ok.success());
        assertEquals("mp4", ok.format());
        ExportResult missing = studio().exportReplay("rs-no-such-replay", "mp4");
        assertFalse(missing.success());
        ReplayReport report = diag.generateReport();
        assertEquals(exports + 1, report.totalExports());
        assertEquals(errors + 1, report.errorCount());
    }
}
