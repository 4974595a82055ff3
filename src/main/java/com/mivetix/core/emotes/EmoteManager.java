/*
 * Builds one instance each of the animation, timeline, playback, network sync, library and
 * diagnostics managers and exposes them through getters, so every caller shares the same state.
 * loadEmote, playEmote and broadcastEmote pair a manager call with a diagnostics count, while
 * stop, pause and resume go straight to the playback manager.
 */
package com.mivetix.core.emotes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

/**
 * Central registry and management for all emote subsystems.
 */
public class EmoteManager {
    private static final Logger log = LoggerFactory.getLogger(EmoteManager.class);

    private final AnimationManager animationManager = new AnimationManager();
    private final TimelineManager timelineManager = new TimelineManager();
    private final PlaybackManager playbackManager = new PlaybackManager();
    private final NetworkSyncManager networkSyncManager = new NetworkSyncManager();
    private final EmoteLibrary emoteLibrary = new EmoteLibrary();
    private final EmoteDiagnostics diagnostics = new EmoteDiagnostics();

    /**
     * Get animation manager.
     */
    public AnimationManager animationManager() {
        return animationManager;
    }

    /**
     * Get timeline manager.
     */
    public TimelineManager timelineManager() {
        return timelineManager;
    }

    /**
     * Get playback manager.
     */
    public PlaybackManager playbackManager() {
        return playbackManager;
    }

    /**
     * Get network sync manager.
     */
    public NetworkSyncManager networkSyncManager() {
        return networkSyncManager;
    }

    /**
     * Get emote library.
     */
    public EmoteLibrary emoteLibrary() {
        return emoteLibrary;
    }

    /**
     * Get diagnostics.
     */
    public EmoteDiagnostics diagnostics() {
        return diagnostics;
    }

    /**
     * Load and prepare emote for playback.
     */
    public AnimationManager.AnimationClip loadEmote(String emoteId, String format) {
        // The load is counted before loadAnimation runs, so a call that throws for a null id or
        // format is still counted.
        diagnostics.recordLoad(emoteId);
        var clip = animationManager.loadAnimation(emoteId, format);
        // The timeline gets the clip's duration but is stored under a new random id that this
        // method does not return; each call adds another timeline, even for the same emote.
        timelineManager.createTimeline(emoteId, clip.duration());
        log.info("Loaded emote: {} (format: {})", emoteId, format);
        return clip;
    }

    /**
     * Play emote for current player.
     */
    public boolean playEmote(String emoteId) {
        // Only emotes loaded through the animation manager can play; an unloaded id returns false
        // without counting a play.
        if (!animationManager.isLoaded(emoteId)) {
            return false;
        }
        diagnostics.recordPlay(emoteId);
        return playbackManager.play(emoteId);
    }

    /**
     * Stop emote playback.
     */
    public boolean stopEmote(String emoteId) {
        // Stop, pause and resume check nothing here and record no diagnostics; their results come
        // from the playback manager's own state.
        return playbackManager.stop(emoteId);
    }

    /**
     * Pause emote.
     */
    public boolean pauseEmote(String emoteId) {
        return playbackManager.pause(emoteId);
    }

    /**
     * Resume emote.
     */
    public boolean resumeEmote(String emoteId) {
        return playbackManager.resume(emoteId);
    }

    /**
     * Broadcast emote to other players.
     */
    public void broadcastEmote(String playerId, String emoteId, int timestamp) {
        // The sync is counted even when the network manager returns early for a null player or
        // emote id.
        diagnostics.recordSync(playerId);
        networkSyncManager.broadcastEmote(playerId, emoteId, timestamp);
    }

    /**
     * Get diagnostic report.
     */
    public EmoteDiagnostics.EmoteReport getDiagnosticReport() {
        return diagnostics.generateReport();
    }
}
