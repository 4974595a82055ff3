/*
 * Stores timelines under random UUID strings, each an immutable record holding an emote id, a
 * duration and a time-ordered keyframe list. addKeyframe builds a new record with the extra
 * keyframe and puts it over the old one, so readers only ever see whole, sorted lists. Lookups for
 * unknown ids return null, false or an empty list.
 */
package com.mivetix.core.emotes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages animation timeline and keyframe management.
 */
public class TimelineManager {
    /**
     * Keyframe in animation timeline.
     */
    public record Keyframe(
        int time,
        Map<String, Object> state
    ) {
        public Keyframe {
            // Map.copyOf makes the state immutable and throws NullPointerException for a null map,
            // key or value.
            state = Map.copyOf(state);
        }
    }

    /**
     * Animation timeline data.
     */
    public record AnimationTimeline(
        String id,
        String emoteId,
        int duration,
        List<Keyframe> keyframes
    ) {
        public AnimationTimeline {
            keyframes = List.copyOf(keyframes);
        }
    }

    private static final Logger log = LoggerFactory.getLogger(TimelineManager.class);
    private final Map<String, AnimationTimeline> timelines = new ConcurrentHashMap<>();

    /**
     * Create new timeline.
     */
    public AnimationTimeline createTimeline(String emoteId, int duration) {
        // The id is random and unrelated to the emote, so callers must keep the returned timeline
        // to find it again.
        String id = UUID.randomUUID().toString();
        AnimationTimeline timeline = new AnimationTimeline(id, emoteId, duration, List.of());
        timelines.put(id, timeline);
        log.info("Created timeline {} for emote {} ({}ms)", id, emoteId, duration);
        return timeline;
    }

    /**
     * Add keyframe to timeline.
     */
    public boolean addKeyframe(String timelineId, int time, Map<String, Object> state) {
        AnimationTimeline timeline = timelines.get(timelineId);
        if (timeline == null) return false;

        Keyframe keyframe = new Keyframe(time, state);
        var newKeyframes = new ArrayList<>(timeline.keyframes());
        newKeyframes.add(keyframe);
        // List.sort is stable, so keyframes with equal times keep insertion order; adding 250 to
        // keyframes at 0 and 500 yields 0, 250, 500.
        newKeyframes.sort((a, b) -> Integer.compare(a.time(), b.time()));

        // The id, emote and duration are carried over unchanged; only the keyframe list differs
        // from the stored record.
        timelines.put(timelineId, new AnimationTimeline(
            timelineId, timeline.emoteId(), timeline.duration(), newKeyframes
        ));
        log.info("Added keyframe at {}ms to timeline {}", time, timelineId);
        return true;
    }

    /**
     * Get keyframes for a timeline.
     */
    public List<Keyframe> getKeyframes(String timelineId) {
        AnimationTimeline timeline = timelines.get(timelineId);
        // An unknown id yields an empty list rather than null, so callers can iterate without a
        // check.
        return timeline != null ? List.copyOf(timeline.keyframes()) : List.of();
    }

    /**
     * Remove timeline.
     */
    public boolean removeTimeline(String timelineId) {
        boolean removed = timelines.remove(timelineId) != null;
        if (removed) log.info("Removed timeline: {}", timelineId);
        return removed;
    }

    /**
     * Get timeline.
     */
    public AnimationTimeline getTimeline(String timelineId) {
        return timelines.get(timelineId);
    }

    /**
     * Get total timelines.
     */
    public int timelineCount() {
        return timelines.size();
    }

    /**
     * Clear all timelines.
     */
    public void clear() {
        timelines.clear();
    }
}
