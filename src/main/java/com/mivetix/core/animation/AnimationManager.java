/*
 * Creates animation clips under generated ids and keeps them in a concurrent map. Play, stop,
 * pause, resume and easing calls go to the clip with the given id. An unknown id makes these calls
 * do nothing, and getAnimationState returns null for it. One AnimationDiagnostics, made with the
 * manager, is attached to every clip it creates. Keyframe additions on clips and creations and
 * playbacks here therefore land in the same counters.
 */
package com.mivetix.core.animation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AnimationManager {

    private static final Logger log = LoggerFactory.getLogger(AnimationManager.class);
    
    private final Map<String, AnimationClip> clips = new ConcurrentHashMap<>();
    private final AnimationDiagnostics diagnostics;
    private final AtomicLong idCounter = new AtomicLong();

    public AnimationManager() {
        this.diagnostics = new AnimationDiagnostics();
    }

    /**
     * Create a new animation.
     */
    public AnimationClip createAnimation(String name, String type, long durationMs) {
        // Ids come from a per-manager counter: the first clip is anim-1, the next anim-2.
        String id = nextId();
        
        AnimationClip clip = new AnimationClip(id, name, type, durationMs);
        // Attached before the clip is stored or returned, so every keyframe added to it is
        // counted.
        clip.setDiagnostics(diagnostics);
        clips.put(id, clip);
        diagnostics.recordAnimationCreated();

        log.info("Created animation '{}' (name={}, type={}, duration={}ms)", 
            id, name, type, durationMs);

        return clip;
    }

    /**
     * Play animation.
     */
    public void play(String animationId) {
        AnimationClip clip = clips.get(animationId);
        if (clip != null) {
            clip.play();
            // A playback is counted only when the id exists; playing a clip that is already
            // playing counts again.
            diagnostics.recordAnimationPlayed();
        }
    }

    /**
     * Stop animation.
     */
    public void stop(String animationId) {
        AnimationClip clip = clips.get(animationId);
        if (clip != null) {
            clip.stop();
        }
    }

    /**
     * Pause animation.
     */
    public void pause(String animationId) {
        AnimationClip clip = clips.get(animationId);
        if (clip != null) {
            clip.pause();
        }
    }

    /**
     * Resume animation.
     */
    public void resume(String animationId) {
        AnimationClip clip = clips.get(animationId);
        if (clip != null) {
            clip.resume();
        }
    }

    /**
     * Get animation state.
     */
    public AnimationState getAnimationState(String animationId) {
        AnimationClip clip = clips.get(animationId);
        if (clip == null) return null;

        // A paused clip keeps its playing flag, so it reports playing with paused true. stopped
        // covers clips never played as well as stopped ones.
        String status = clip.isPlaying() ? "playing" : "stopped";

        double progress = clip.getProgress();
        if (clip.isPlaying()) {
        }

        return new AnimationState(animationId, status, progress, clip.isPaused());
    }

    /**
     * Set easing for animation.
     */
    public void setEasing(String animationId, String easingType) {
        AnimationClip clip = clips.get(animationId);
        if (clip != null) {
            clip.setEasing(easingType);
        }
    }

    /**
     * Get active animations.
     */
    public List<AnimationClip> getActiveAnimations() {
        List<AnimationClip> active = new ArrayList<>();
        // Paused clips count as active because pausing keeps the playing flag set; the result is
        // an unmodifiable snapshot.
        for (AnimationClip clip : clips.values()) {
            if (clip.isPlaying()) {
                active.add(clip);
            }
        }
        return List.copyOf(active);
    }

    /**
     * Get diagnostics.
     */
    public AnimationDiagnostics getDiagnostics() {
        return diagnostics;
    }

    private String nextId() {
        return "anim-" + idCounter.incrementAndGet();
    }
}
