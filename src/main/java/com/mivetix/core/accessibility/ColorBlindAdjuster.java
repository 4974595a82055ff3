/*
 * Holds one current colour-blind mode and maps RGB values through a fixed per-mode transform.
 * setMode accepts only names from the mode list; for any other name it logs a warning and keeps
 * the old mode. adjustColor reads that mode, clamps each channel to 0-255 and then scales the
 * channels. simulateColorBlindness switches the mode, adjusts the colour, then puts the previous
 * mode back.
 */
package com.mivetix.core.accessibility;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ColorBlindAdjuster {
    private static final Logger log = LoggerFactory.getLogger(ColorBlindAdjuster.class);
    private final ConcurrentHashMap<String, String> settings = new ConcurrentHashMap<>();
    private final List<String> availableModes = List.of("none", "protanopia", "deuteranopia", "tritanopia", "achromatopsia");

    public ColorBlindAdjuster() {
        settings.put("mode", "none");
    }

    /** Set the color blind adjustment mode. */
    public void setMode(String mode) {
        if (availableModes.contains(mode)) {
            settings.put("mode", mode);
            log.info("Color blind mode set to {}", mode);
        } else {
            log.warn("Unknown mode: {}", mode);
        }
    }

    /** Get current color blind adjustment mode. */
    public String getMode() { return settings.getOrDefault("mode", "none"); }

    /** Adjust a color value based on current color blind mode. */
    public AdjustedColor adjustColor(int r, int g, int b) {
        String mode = getMode();
        // Clamping happens before scaling, so 300 becomes 255 and -10 becomes 0.
        r = Math.max(0, Math.min(255, r));
        g = Math.max(0, Math.min(255, g));
        b = Math.max(0, Math.min(255, b));
        return switch (mode) {
            // The casts truncate: protanopia on (200,100,50) gives (113,43,50), from 113.4 and
            // 43.3.
            case "protanopia" -> new AdjustedColor((int)(r * 0.567), (int)(g * 0.433), b);
            case "deuteranopia" -> new AdjustedColor((int)(r * 0.625), (int)(g * 0.375), b);
            case "tritanopia" -> new AdjustedColor(r, (int)(g * 0.95), (int)(b * 0.433));
            case "achromatopsia" -> {
                // The weights sum to 1.0, so gray stays within 0-255; (200,100,50) gives
                // 59.8+58.7+5.7=124.2, truncated to 124.
                int gray = (int)(r * 0.299 + g * 0.587 + b * 0.114);
                yield new AdjustedColor(gray, gray, gray);
            }
            // Covers none and returns the clamped input unchanged.
            default -> new AdjustedColor(r, g, b);
        };
    }

    /** Get list of available color blind modes. */
    public List<String> getAvailableModes() { return availableModes; }

    /** Simulate how a color appears under a specific color blind condition. */
    public AdjustedColor simulateColorBlindness(String type, int r, int g, int b) {
        String previous = getMode();
        // If type is not a known mode, setMode leaves the mode as it was, and the result reflects
        // the current mode instead.
        setMode(type);
        AdjustedColor result = adjustColor(r, g, b);
        setMode(previous);
        log.info("Simulated color blindness {} on ({},{},{}) -> ({},{},{})", type, r, g, b, result.r(), result.g(), result.b());
        return result;
    }
}
