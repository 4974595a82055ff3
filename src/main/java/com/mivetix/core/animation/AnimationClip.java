/*
 * Holds one named animation's playing and paused flags, a progress counter, the current easing
 * name and its keyframes. pause takes effect only while playing and resume only while paused.
 * getProgress turns the counter into a fraction of the duration. addKeyframe stamps each new
 * keyframe with the easing current at that moment and counts it in the attached diagnostics, if
 * any.
 */
package com.mivetix.core.animation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class AnimationClip {

    private static final Logger log = LoggerFactory.getLogger(AnimationClip.class);

    private final String animationId;
    private final String name;
    private final String type;
    private final long durationMs;
    private final AtomicBoolean playing;
    private final AtomicBoolean paused;
    private final AtomicReference<String> easingType;
    /**
     * Divided by durationMs in getProgress; stop resets it to zero.
     */
    private final AtomicLong progress;
    private final List<Keyframe> keyframes;
    private volatile AnimationDiagnostics diagnostics;

    public AnimationClip(String animationId, String name, String type, long durationMs) {
        this.animationId = animationId;
        this.name = name;
        this.type = type;
        this.durationMs = durationMs;
        this.playing = new AtomicBoolean(false);
        this.paused = new AtomicBoolean(false);
        this.easingType = new AtomicReference<>("linear");
        this.progress = new AtomicLong(0);
        this.keyframes = new ArrayList<>();
    }

    public String getAnimationId() {
        return animationId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Play animation.
     */
    public void play() {
        playing.set(true);
        // Clearing paused here lets play restart a paused clip directly, without a resume call.
        paused.set(false);
        log.info("Animation '{}' started", name);
    }

    /**
     * Stop animation.
     */
    public void stop() {
        playing.set(false);
        paused.set(false);
        progress.set(0);
        log.info("Animation '{}' stopped", name);
    }

    /**
     * Pause animation.
     */
    public void pause() {
        // Pausing leaves playing true, so a paused clip still reports isPlaying and counts as
        // active in AnimationManager.
        if (playing.get()) {
            paused.set(true);
            log.info("Animation '{}' paused", name);
        }
    }

    /**
     * Resume animation.
     */
    public void resume() {
        if (paused.get()) {
            paused.set(false);
            log.info("Animation '{}' resumed", name);
        }
    }

    /**
     * Get animation progress.
     */
    public double getProgress() {
        // Progress 500 with a duration of 2000 gives 0.25. The cast makes this floating-point
        // division, so a zero duration yields NaN at zero progress rather than an exception.
        return (double) progress.get() / durationMs;
    }

    /**
     * Set easing type.
     */
    public void setEasing(String easingType) {
        this.easingType.set(easingType);
        log.info("Animation '{}' easing set to {}", name, easingType);
    }

    /**
     * Get duration.
     */
    public long getDuration() {
        return durationMs;
    }

    /**
     * Check if playing.
     */
    public boolean isPlaying() {
        return playing.get();
    }

    /** Whether the animation is paused. */
    public boolean isPaused() {
        return paused.get();
    }

    /** Sets the diagnostics that count keyframes added to this clip. */
    public void setDiagnostics(AnimationDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    /**
     * Add keyframe.
     */
    public Keyframe addKeyframe(double time, double value) {
        // Read once, so the keyframe keeps the easing current at creation; a later setEasing
        // leaves existing keyframes unchanged.
        String easing = easingType.get();
        // Ids follow the list size: with two keyframes already present, the new one is kf-3.
        Keyframe kf = new Keyframe(
            "kf-" + (keyframes.size() + 1),
            time,
            value,
            easing
        );
        keyframes.add(kf);
        // Clips created outside AnimationManager have no diagnostics attached, so counting is
        // skipped for them.
        if (diagnostics != null) diagnostics.recordKeyframeAdded();
        log.info("Added keyframe to animation '{}' at time {}", name, time);
        return kf;
    }

    /**
     * Get keyframes.
     */
    public List<Keyframe> getKeyframes() {
        // Callers get an unmodifiable snapshot that does not show keyframes added later.
        return List.copyOf(keyframes);
    }
}
