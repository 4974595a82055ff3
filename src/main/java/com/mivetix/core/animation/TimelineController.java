/*
 * Stores each timeline as an immutable Timeline record and replaces the whole record when its
 * clips, loop flag or progress change. A second map holds a mutable list of clip ids for each
 * timeline. Adding or removing a clip edits that list and then stores a fresh record with a copy
 * of it. Calls that name an unknown timeline are ignored. playTimeline marks one id as active and
 * stopTimeline clears it.
 */
package com.mivetix.core.animation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class TimelineController {

    private static final Logger log = LoggerFactory.getLogger(TimelineController.class);

    private final Map<String, Timeline> timelines = new ConcurrentHashMap<>();
    /**
     * Mutable working lists behind each Timeline's clipIds; only createTimeline adds entries, and
     * it adds to both maps, so they share keys.
     */
    private final Map<String, List<String>> timelineClips = new ConcurrentHashMap<>();
    private final AtomicLong idCounter = new AtomicLong();
    /**
     * Null when no timeline is marked active; playing another timeline replaces the value.
     */
    private final AtomicReference<String> activeTimeline = new AtomicReference<>();

    /**
     * Create a new timeline.
     */
    public Timeline createTimeline() {
        String id = nextId();
        // New timelines start with no clips, no looping and progress 0.0, with ids tl-1, tl-2 and
        // so on.
        Timeline timeline = new Timeline(id, List.of(), false, 0.0);
        timelines.put(id, timeline);
        timelineClips.put(id, new ArrayList<>());

        log.info("Created timeline '{}'", id);
        return timeline;
    }

    /**
     * Add clip to timeline.
     */
    public void addClipToTimeline(String timelineId, String clipId) {
        List<String> clips = timelineClips.get(timelineId);
        if (clips != null) {
            // Duplicates are allowed, so adding the same clip twice lists it twice.
            clips.add(clipId);
            Timeline timeline = timelines.get(timelineId);
            if (timeline != null) {
                // List.copyOf gives the record its own unmodifiable copy, so later edits to the
                // working list do not leak into Timeline objects already handed out.
                timelines.put(timelineId, new Timeline(
                    timeline.timelineId(),
                    List.copyOf(clips),
                    timeline.loop(),
                    timeline.progress()
                ));
            }
            log.info("Added clip '{}' to timeline '{}'", clipId, timelineId);
        }
    }

    /**
     * Remove clip from timeline.
     */
    public void removeClipFromTimeline(String timelineId, String clipId) {
        List<String> clips = timelineClips.get(timelineId);
        if (clips != null) {
            // List.remove(Object) drops only the first occurrence. An absent clip leaves the list
            // unchanged, but the record is still rebuilt and the removal logged.
            clips.remove(clipId);
            Timeline timeline = timelines.get(timelineId);
            if (timeline != null) {
                timelines.put(timelineId, new Timeline(
                    timeline.timelineId(),
                    List.copyOf(clips),
                    timeline.loop(),
                    timeline.progress()
                ));
            }
            log.info("Removed clip '{}' from timeline '{}'", clipId, timelineId);
        }
    }

    /**
     * Play timeline.
     */
    public void playTimeline(String timelineId) {
        if (timelines.containsKey(timelineId)) {
            activeTimeline.set(timelineId);
            log.info("Timeline '{}' playing", timelineId);
        }
    }

    /**
     * Stop timeline.
     */
    public void stopTimeline(String timelineId) {
        if (timelines.containsKey(timelineId)) {
            timelines.put(timelineId, new Timeline(
                timelineId,
                timelines.get(timelineId).clipIds(),
                timelines.get(timelineId).loop(),
                0.0
            ));
            // Clears the active id only if this timeline is the active one, so stopping an idle
            // timeline leaves a different active timeline in place.
            activeTimeline.compareAndSet(timelineId, null);
            log.info("Timeline '{}' stopped", timelineId);
        }
    }

    /**
     * Get timeline progress.
     */
    public double getTimelineProgress(String timelineId) {
        Timeline timeline = timelines.get(timelineId);
        // Unknown ids report 0.0, the same as a timeline that was just created or stopped.
        return timeline != null ? timeline.progress() : 0.0;
    }

    /**
     * Set timeline loop mode.
     */
    public void setTimelineLoop(String timelineId, boolean loop) {
        Timeline timeline = timelines.get(timelineId);
        if (timeline != null) {
            timelines.put(timelineId, new Timeline(
                timeline.timelineId(),
                timeline.clipIds(),
                loop,
                timeline.progress()
            ));
            log.info("Timeline '{}' loop set to {}", timelineId, loop);
        }
    }

    private String nextId() {
        return "tl-" + idCounter.incrementAndGet();
    }
}
