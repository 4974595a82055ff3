package com.mivetix.core.replaystudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Central orchestrator for the Replay Studio subsystem. Coordinates
 * a RecordingEngine, PlaybackEngine, ReplayStorage, and ReplayDiagnostics
 * to provide a unified replay recording and playback workflow.
 */
public class ReplayStudioManager {

    private static final Logger log = LoggerFactory.getLogger(ReplayStudioManager.class);

    private final RecordingEngine recordingEngine = new RecordingEngine();
    private final PlaybackEngine playbackEngine = new PlaybackEngine();
    private final ReplayStorage storage = new ReplayStorage();
    private final ReplayDiagnostics diagnostics = new ReplayDiagnostics();

    private final Map<String, RecordingSession> sessions = new ConcurrentHashMap<>();
    private final AtomicLong idCounter = new AtomicLong();

    /**
     * Start recording a world.
     *
     * @param worldId The world to begin recording
     * @return A new recording session
     */
    public RecordingSession startRecording(String worldId) {
        RecordingSession session = recordingEngine.startSession(worldId);
        sessions.put(session.sessionId(), session);
        diagnostics.recordRecording();
        log.info("Recording started for world '{}', session {}", worldId, session.sessionId());
        return session;
    }

    /**
     * Stop an active recording session and produce a replay file.
     *
     * @param sessionId The session to stop
     * @return The produced replay file, or null if not found
     */
    public ReplayFile stopRecording(String sessionId) {
        ReplayFile file = recordingEngine.stopSession(sessionId);
        if (file != null) {
            sessions.remove(sessionId);
            storage.saveReplay(file);
            log.info("Recording stopped for session {}, replay '{}' created", sessionId, file.replayId());
        }
        return file;
    }

    /**
     * Pause an active recording session.
     *
     * @param sessionId The session to pause
     */
    public void pauseRecording(String sessionId) {
        recordingEngine.pauseSession(sessionId);
    }

    /**
     * Resume a paused recording session.
     *
     * @param sessionId The session to resume
     */
    public void resumeRecording(String sessionId) {
        recordingEngine.resumeSession(sessionId);
    }

    /**
     * Start playback of a replay by ID.
     *
     * @param replayId The replay to play
     * @return A new playback session, or null if replay not found
     */
    public PlaybackSession playReplay(String replayId) {
        ReplayFile meta = storage.loadReplay(replayId);
        if (meta == null) {
            log.warn("Cannot play unknown replay '{}'", replayId);
            return null;
        }
        diagnostics.recordPlayback();
        PlaybackSession session = playbackEngine.startPlayback(replayId);
        log.info("Playing replay '{}'", replayId);
        return session;
    }

    /**
     * Get metadata for a replay by ID.
     *
     * @param replayId The replay to inspect
     * @return The replay metadata, or null if not found
     */
    public ReplayMetadata getReplayMetadata(String replayId) {
        ReplayFile file = storage.loadReplay(replayId);
        if (file == null) return null;
        return new ReplayMetadata(file.replayId(), file.worldId(),
                file.durationMs(), file.frameCount(), file.sizeBytes(), file.exportedAt());
    }

    /**
     * Export a replay to a specific format.
     *
     * @param replayId The replay to export
     * @param format The target format
     * @return An export result
     */
    public ExportResult exportReplay(String replayId, String format) {
        ReplayFile file = storage.loadReplay(replayId);
        if (file == null) {
            diagnostics.recordError("export", "replay not found: " + replayId);
            return new ExportResult(replayId, format, false, Instant.now().toEpochMilli(), 0);
        }
        diagnostics.recordExport();
        ExportResult result = new ExportResult(replayId, format, true,
                Instant.now().toEpochMilli(), file.sizeBytes());
        log.info("Exported replay '{}' as {}", replayId, format);
        return result;
    }

    /**
     * List all recordings (metadata).
     *
     * @return List of replay metadata
     */
    public List<ReplayMetadata> listRecordings() {
        return storage.listReplays();
    }

    /**
     * Access the recording engine.
     *
     * @return The RecordingEngine
     */
    public RecordingEngine getRecordingEngine() { return recordingEngine; }

    /**
     * Access the playback engine.
     *
     * @return The PlaybackEngine
     */
    public PlaybackEngine getPlaybackEngine() { return playbackEngine; }

    /**
     * Access the storage engine.
     *
     * @return The ReplayStorage
     */
    public ReplayStorage getStorage() { return storage; }

    /**
     * Access the diagnostics engine.
     *
     * @return The ReplayDiagnostics
     */
    public ReplayDiagnostics getDiagnostics() { return diagnostics; }
}
