package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages a consistent spacing scale system for the UI.
 *
 * <p>Thread-safe implementation using {@link ConcurrentHashMap}.</p>
 */
public class SpacingScale {
    private static final Logger log = LoggerFactory.getLogger(SpacingScale.class);

    private static final List<String> AVAILABLE_SCALES = List.of("default", "compact", "comfortable", "spacious");

    private volatile int baseUnit = 4;
    private final Map<String, String> scaleConfig = new ConcurrentHashMap<>();

    public SpacingScale() {
        scaleConfig.put("scale", "default");
        scaleConfig.put("multiplier", "1.0");
    }

    /**
     * Sets the base spacing unit in pixels.
     *
     * @param unit base unit in pixels
     */
    public void setBaseUnit(int unit) {
        if (unit < 1) {
            unit = 4;
        }
        this.baseUnit = unit;
        log.info("Base spacing unit set to: {}", unit);
    }

    /**
     * Returns the base spacing unit in pixels.
     *
     * @return base unit
     */
    public int getBaseUnit() {
        return baseUnit;
    }

    /**
     * Returns the spacing value for a given scale level.
     *
     * @param level spacing level (0-based)
     * @return spacing in pixels
     */
    public int getSpacing(int level) {
        if (level < 0) {
            return 0;
        }
        return baseUnit * level;
    }

    /**
     * Returns the spacing value for a named size.
     *
     * @param name spacing name (xs, sm, md, lg, xl, etc.)
     * @return spacing in pixels
     */
    public int getSpacing(String name) {
        String custom = scaleConfig.get("spacing." + name);
        if (custom != null) return Integer.parseInt(custom);
        return switch (name.toLowerCase()) {
            case "xs" -> baseUnit;
            case "sm" -> baseUnit * 2;
            case "md" -> baseUnit * 4;
            case "lg" -> baseUnit * 6;
            case "xl" -> baseUnit * 8;
            case "xxl" -> baseUnit * 12;
            default -> {
                // Try parsing as a number
                int level = levelFromName(name);
                yield baseUnit * level;
            }
        };
    }

    /**
     * Sets a custom spacing value.
     *
     * @param name  spacing name
     * @param value spacing in pixels
     */
    public void setSpacing(String name, int value) {
        scaleConfig.put("spacing." + name, String.valueOf(value));
        log.info("Spacing set: {} = {}", name, value);
    }

    /**
     * Returns the current spacing scale.
     *
     * @return scale name
     */
    public String getScale() {
        return scaleConfig.getOrDefault("scale", "default");
    }

    /**
     * Sets the spacing scale.
     *
     * @param scale scale name
     */
    public void setScale(String scale) {
        if (AVAILABLE_SCALES.contains(scale)) {
            scaleConfig.put("scale", scale);
            log.info("Spacing scale set to: {}", scale);
        }
    }

    /**
     * Returns available spacing scales.
     *
     * @return list of scale names
     */
    public List<String> getAvailableScales() {
        return AVAILABLE_SCALES;
    }

    private int levelFromName(String name) {
        try {
            return Integer.parseInt(name.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
