/*
 * Holds named animation presets made of a duration in milliseconds and an easing string. Configs
 * live in each instance, but the name set is static and shared by every instance, so a preset
 * created on one instance is listed by all of them while only that instance returns its config.
 * Duration and easing getters fall back to 300 and "ease" for unknown names.
 */
package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MotionPreset {
    private static final Logger log = LoggerFactory.getLogger(MotionPreset.class);

    /**
     * Static, so it is seeded once and shared across instances, unlike presets.
     */
    private static final Set<String> AVAILABLE_PRESETS = ConcurrentHashMap.newKeySet();

    private final Map<String, PresetConfig> presets = new ConcurrentHashMap<>();

    static {
        AVAILABLE_PRESETS.add("fade");
        AVAILABLE_PRESETS.add("slide");
        AVAILABLE_PRESETS.add("scale");
        AVAILABLE_PRESETS.add("bounce");
    }

    public MotionPreset() {
        // Seeds the same four names that the static block adds to the shared set.
        presets.put("fade", new PresetConfig(300, "ease-in-out"));
        presets.put("slide", new PresetConfig(400, "ease-out"));
        presets.put("scale", new PresetConfig(250, "ease-in"));
        presets.put("bounce", new PresetConfig(500, "cubic-bezier(0.68, -0.55, 0.27, 1.55)"));
    }

    public record PresetConfig(int duration, String easing) {}

    public void createPreset(String name, int duration, String easing) {
        // An existing name is overwritten; adding it again to the set has no effect.
        presets.put(name, new PresetConfig(duration, easing));
        AVAILABLE_PRESETS.add(name);
        log.info("Motion preset created: {} ({}ms, {})", name, duration, easing);
    }

    public PresetConfig getPreset(String name) {
        return presets.get(name);
    }

    public Set<String> listPresets() {
        return Set.copyOf(AVAILABLE_PRESETS);
    }

    public void setDuration(String name, int duration) {
        var existing = presets.get(name);
        if (existing != null) {
            // Records are immutable, so the whole config is replaced; unknown names are ignored
            // and create no preset.
            presets.put(name, new PresetConfig(duration, existing.easing()));
            log.info("Duration set for {}: {}ms", name, duration);
        }
    }

    public int getDuration(String name) {
        var preset = presets.get(name);
        // Unknown names get 300, the same as the seeded fade duration.
        return preset == null ? 300 : preset.duration();
    }

    public void setEasing(String name, String easing) {
        var existing = presets.get(name);
        if (existing != null) {
            presets.put(name, new PresetConfig(existing.duration(), easing));
            log.info("Easing set for {}: {}", name, easing);
        }
    }

    public String getEasing(String name) {
        var preset = presets.get(name);
        // Unknown names get "ease", which none of the seeded presets use.
        return preset == null ? "ease" : preset.easing();
    }

    public Set<String> getAvailablePresets() {
        // Returns the same snapshot as listPresets.
        return Set.copyOf(AVAILABLE_PRESETS);
    }
}
