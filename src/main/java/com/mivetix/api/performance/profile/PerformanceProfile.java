package com.mivetix.api.performance.profile;

/** Graphics settings under a name; the built-in ones are the constants below. */
public record PerformanceProfile(String name, int renderDistance, int targetFps, boolean clouds) {
    public static final PerformanceProfile ULTRA_LOW = new PerformanceProfile("ULTRA_LOW", 2, 30, false);
    public static final PerformanceProfile LOW = new PerformanceProfile("LOW", 6, 60, false);
    public static final PerformanceProfile MEDIUM = new PerformanceProfile("MEDIUM", 12, 60, true);
    public static final PerformanceProfile HIGH = new PerformanceProfile("HIGH", 16, 120, true);
    public static final PerformanceProfile ULTRA = new PerformanceProfile("ULTRA", 32, 240, true);
    public static final PerformanceProfile CUSTOM = new PerformanceProfile("CUSTOM", 12, 60, true);

    /** A CUSTOM copy with another render distance, so the built-ins stay as they are. */
    public PerformanceProfile withRenderDistance(int distance) {
        return new PerformanceProfile(CUSTOM.name, distance, targetFps, clouds);
    }

    /** A CUSTOM copy with another frame-rate target. */
    public PerformanceProfile withTargetFps(int fps) {
        return new PerformanceProfile(CUSTOM.name, renderDistance, fps, clouds);
    }

    public boolean isLowEnd() { return renderDistance <= 6; }

    public boolean isHighEnd() { return renderDistance >= 16; }
}
