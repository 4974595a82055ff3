/*
 * Maps elevation levels to dp values and derives shadow blur and offset from them, with a
 * separately settable shadow colour string.
 */
package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ElevationSystem {
    private static final Logger log = LoggerFactory.getLogger(ElevationSystem.class);

    private final Map<Integer, Integer> elevations = new ConcurrentHashMap<>();
    private volatile String shadowColor = "rgba(0,0,0,0.3)";

    public ElevationSystem() {
        // Seeds levels 0 to 5 with 0, 2, 4, 8, 16 and 24 dp.
        elevations.put(0, 0);
        elevations.put(1, 2);
        elevations.put(2, 4);
        elevations.put(3, 8);
        elevations.put(4, 16);
        elevations.put(5, 24);
    }

    public void setElevation(int level, int dp) {
        // Any int level can be set, including new or negative ones, and it replaces an existing
        // value.
        elevations.put(level, dp);
        log.info("Elevation level {} set to {}dp", level, dp);
    }

    public int getElevation(int level) {
        // Unknown levels read as 0 dp, which feeds into the blur and offset below.
        return elevations.getOrDefault(level, 0);
    }

    public void setShadowColor(String color) {
        this.shadowColor = color;
        log.info("Shadow color set to: {}", color);
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public int getShadowBlur(int level) {
        // Blur is twice the dp: level 3 (8 dp) gives 16.
        return getElevation(level) * 2;
    }

    public int getShadowOffset(int level) {
        // Offset is half the dp, floored at 1: level 3 gives 4, while level 0 or an unknown level
        // gives 1 rather than 0.
        return Math.max(1, getElevation(level) / 2);
    }

    public Map<Integer, Integer> getElevationLevels() {
        return Map.copyOf(elevations);
    }
}
