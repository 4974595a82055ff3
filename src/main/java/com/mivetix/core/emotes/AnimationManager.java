package com.mivetix.core.emotes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages animation loading and caching.
 */
public class AnimationManager {
    /**
     * Animation clip metadata.
     */
    public record AnimationClip(
        String emoteId,
        String format,
        int duration,
        byte[] data
    ) {
        public AnimationClip {
            // Defensive copy of byte array
            data = data.clone();
        }

        @Override
        public byte[] data() {
            return data.clone();
        }
    }

    private static final Logger log = LoggerFactory.getLogger(AnimationManager.class);
    private final Map<String, AnimationClip> clips = new ConcurrentHashMap<>();

    /**
     * Load animation from data.
     */
    public AnimationClip loadAnimation(String emoteId, String format) {
        if (emoteId == null || format == null) {
            throw new IllegalArgumentException("emoteId and format must not be null");
        }

        // Placeholder data; duration is derived from the emote id hash
        byte[] data = new byte[]{1, 2, 3, 4};
        int duration = 1000 + (Math.abs(emoteId.hashCode() % 5000));
        AnimationClip clip = new AnimationClip(emoteId, format, duration, data);
        clips.put(emoteId, clip);
        log.info("Loaded animation: {} (format: {}, duration: {}ms)", emoteId, format, duration);
        return clip;
    }

    /**
     * Unload animation from cache.
     */
    public boolean unloadAnimation(String emoteId) {
        boolean removed = clips.remove(emoteId) != null;
        if (removed) log.info("Unloaded animation: {}", emoteId);
        return removed;
    }

    /**
     * Get loaded animation.
     */
    public AnimationClip getAnimation(String emoteId) {
        return clips.get(emoteId);
    }

    /**
     * Get all loaded animation IDs.
     */
    public Set<String> loadedAnimations() {
        return Set.copyOf(clips.keySet());
    }

    /**
     * Get cache size.
     */
    public int animationCount() {
        return clips.size();
    }

    /**
     * Check if animation is loaded.
     */
    public boolean isLoaded(String emoteId) {
        return clips.containsKey(emoteId);
    }
}
