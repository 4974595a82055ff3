/*
 * Tests the animation manager and its clips and keyframes, the static easing functions, the
 * timeline controller and the animation diagnostics, all taken from the shared registry after
 * bootstrap. Playback state is compared as a whole record of id, state name, progress and paused
 * flag, so a single equality check covers every field. Unknown ids are passed to play, pause, the
 * timeline calls and the state lookup. The tests expect these calls to be ignored or to return
 * null or 0.0 rather than throw.
 */
package com.mivetix.core.animation;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AnimationManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static AnimationManager manager() { return Hero.services().resolve(AnimationManager.class); }

    @Test
    void clipsPlayPauseAndCarryKeyframes() {
        AnimationManager m = manager();
        AnimationClip a = m.createAnimation("fade", "ui", 1000);
        AnimationClip b = m.createAnimation("slide", "ui", 500);
        // Generated animation ids carry an anim- prefix.
        assertTrue(a.getAnimationId().startsWith("anim-"));
        // The easing set on the clip before the keyframe is added is stored on that keyframe.
        // Keyframe ids count up from kf-1 within the clip.
        m.setEasing(a.getAnimationId(), "ease_in_quad");
        Keyframe kf = a.addKeyframe(0.5, 1.0);
        assertEquals(new Keyframe("kf-1", 0.5, 1.0, "ease_in_quad"), kf);
        assertEquals("kf-2", a.addKeyframe(1.0, 0.0).keyframeId());
        assertEquals(2, a.getKeyframes().size());
        m.play(a.getAnimationId());
        m.play(b.getAnimationId());
        m.stop(b.getAnimationId());
        // The stopped clip leaves the active list, while the playing one stays in it.
        List<AnimationClip> active = m.getActiveAnimations();
        assertTrue(active.contains(a));
        assertFalse(active.contains(b));
        // Playing an unknown id must not throw.
        m.play("anim-none");
        m.stop(a.getAnimationId());
    }

    @Test
    void stateFollowsPlayPauseResumeStop() {
        AnimationManager m = manager();
        String id = m.createAnimation("pulse", "fx", 800).getAnimationId();
        assertEquals(new AnimationState(id, "stopped", 0.0, false), m.getAnimationState(id));
        m.play(id);
        assertEquals(new AnimationState(id, "playing", 0.0, false), m.getAnimationState(id));
        m.pause(id);
        // Pausing keeps the state name playing and only sets the paused flag.
        assertEquals(new AnimationState(id, "playing", 0.0, true), m.getAnimationState(id));
        m.resume(id);
        assertFalse(m.getAnimationState(id).paused());
        m.stop(id);
        assertEquals(new AnimationState(id, "stopped", 0.0, false), m.getAnimationState(id));
        // Pausing a stopped clip leaves it unpaused.
        m.pause(id);
        assertFalse(m.getAnimationState(id).paused());
        assertNull(m.getAnimationState("anim-none"));
    }

    @Test
    void easingMaths() {
        // Quadratic ease-in at t = 0.5 gives 0.5 * 0.5 = 0.25, so 0 to 100 lands on 25. Ease-out
        // gives 1 - (1 - 0.5)^2 = 0.75, which lands on 75.
        assertEquals(25.0, EasingFunctions.calculateInterpolation(0, 100, 0.5, "ease_in_quad"), 1e-9);
        assertEquals(75.0, EasingFunctions.calculateInterpolation(0, 100, 0.5, "ease_out_quad"), 1e-9);
        assertEquals(1.0, EasingFunctions.evaluateEasing("bounce", 1.0), 1e-9);
        // An unknown easing name returns t unchanged, the same as linear.
        assertEquals(0.3, EasingFunctions.evaluateEasing("anim-unknown", 0.3), 1e-9);
        // The results show t held to 0..1: 4.0 gives 1.0 for cubic and -2.0 gives 0.0 for linear.
        assertEquals(1.0, EasingFunctions.evaluateEasing("ease_in_cubic", 4.0), 1e-9);
        assertEquals(0.0, EasingFunctions.evaluateEasing("linear", -2.0), 1e-9);
        assertTrue(EasingFunctions.getAvailableEasings().containsAll(List.of("linear", "bounce", "ease_in_out_sine")));
    }

    @Test
    void timelinesHoldClipsLoopAndStop() {
        TimelineController t = Hero.services().resolve(TimelineController.class);
        Timeline tl = t.createTimeline();
        // A new timeline starts empty and not looping.
        assertEquals(List.of(), tl.clipIds());
        assertFalse(tl.loop());
        String id = tl.timelineId();
        t.addClipToTimeline(id, "anim-a");
        t.addClipToTimeline(id, "anim-b");
        t.removeClipFromTimeline(id, "anim-a");
        t.setTimelineLoop(id, true);
        t.playTimeline(id);
        t.stopTimeline(id);
        // After stop, progress reads 0.0.
        assertEquals(0.0, t.getTimelineProgress(id));
        // Calls on an unknown timeline id are ignored, and its progress reads 0.0.
        t.addClipToTimeline("tl-none", "anim-c");
        t.setTimelineLoop("tl-none", true);
        assertEquals(0.0, t.getTimelineProgress("tl-none"));
    }

    @Test
    void diagnosticsCountCreatesPlaysAndKeyframes() {
        AnimationManager m = manager();
        AnimationReport before = m.getDiagnostics().generateReport();
        AnimationClip c = m.createAnimation("count", "ui", 100);
        m.play(c.getAnimationId());
        // Keyframes added through the clip are counted by the manager's diagnostics.
        c.addKeyframe(0.0, 0.0);
        // Playing an unknown id counts neither as a playback nor as an error.
        m.play("anim-none");
        AnimationReport after = m.getDiagnostics().generateReport();
        assertEquals(before.totalAnimations() + 1, after.totalAnimations());
        assertEquals(before.totalPlaybacks() + 1, after.totalPlaybacks());
        assertEquals(before.totalKeyframes() + 1, after.totalKeyframes());
        assertEquals(before.errorCount(), after.errorCount());
    }
}
