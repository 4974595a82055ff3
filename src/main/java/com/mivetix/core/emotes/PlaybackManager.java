/*
 * Tracks one playback state per emote id in a concurrent map, replacing the immutable state record
 * on every change. play creates or restarts a state, pause and resume flip the paused flag, and
 * stop and stopAll remove states. isPlaying and activePlaybacks count only states that are playing
 * and not paused.
 */
package com.mivetix.core.emotes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Manages animation playback state.
 */
public class PlaybackManager {
    /**
     * Playback state information.
     */
    private record PlaybackState(
        String emoteId,
        boolean playing,
        boolean paused,
        int position
    ) {
        /**
         * Ignores the previous paused flag and position: the copy always comes back unpaused at
         * position 0.
         */
        PlaybackState withPlaying(boolean playing) {
            return new PlaybackState(emoteId, playing, false, 0);
        }

        /**
         * Forces playing to true and keeps the position, so pause and resume leave the point in
         * the emote unchanged.
         */
        PlaybackState withPaused(boolean paused) {
            return new PlaybackState(emoteId, true, paused, position);
        }

        PlaybackState withPosition(int position) {
            return new PlaybackState(emoteId, playing, paused, position);
        }
    }

    private static final Logger log = LoggerFactory.getLogger(PlaybackManager.class);
    private final Map<String, PlaybackState> playbacks = new ConcurrentHashMap<>();

    /**
     * Play emote.
     */
    public boolean play(String emoteId) {
        if (emoteId == null) return false;
        // Any existing state is overwritten, so playing a paused emote at position 700 restarts it
        // unpaused at 0.
        playbacks.put(emoteId, new PlaybackState(emoteId, true, false, 0));
        log.info("Playing emote: {}", emoteId);
        return true;
    }

    /**
     * Stop emote playback.
     */
    public boolean stop(String emoteId) {
        boolean removed = playbacks.remove(emoteId) != null;
        if (removed) log.info("Stopped emote: {}", emoteId);
        return removed;
    }

    /**
     * Pause emote playback.
     */
    public boolean pause(String emoteId) {
        PlaybackState state = playbacks.get(emoteId);
        // Pause checks only the playing flag, which stays true while paused, so pausing an already
        // paused emote returns true again.
        if (state != null && state.playing()) {
            playbacks.put(emoteId, state.withPaused(true));
            log.info("Paused emote: {}", emoteId);
            return true;
        }
        return false;
    }

    /**
     * Resume emote playback.
     */
    public boolean resume(String emoteId) {
        PlaybackState state = playbacks.get(emoteId);
        // Resume needs a paused state; a playing, unpaused emote or an unknown id returns false.
        if (state != null && state.paused()) {
            playbacks.put(emoteId, state.withPaused(false));
            log.info("Resumed emote: {}", emoteId);
            return true;
        }
        return false;
    }

    /**
     * Check if emote is playing.
     */
    public boolean isPlaying(String emoteId) {
        PlaybackState state = playbacks.get(emoteId);
        return state != null && state.playing() && !state.paused();
    }

    /**
     * Get playback position.
     */
    public int playbackPosition(String emoteId) {
        PlaybackState state = playbacks.get(emoteId);
        // Unknown ids report 0, the same as a playback that has just started.
        return state != null ? state.position() : 0;
    }

    /**
     * Get all active playbacks.
     */
    public Set<String> activePlaybacks() {
        // Paused emotes stay in the map but are left out here; the result is an unmodifiable
        // snapshot rebuilt on every call, including each activeCount call.
        return playbacks.keySet().stream()
            .filter(this::isPlaying)
            .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Get active playback count.
     */
    public int activeCount() {
        return activePlaybacks().size();
    }

    /**
     * Stop all playbacks.
     */
    public void stopAll() {
        playbacks.clear();
        log.info("Stopped all playbacks");
    }
}
