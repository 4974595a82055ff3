/*
 * Changes the active performance profile through a shared ProfileManagerImpl, either by name or by
 * deriving an adjusted copy of the current profile. The optimize methods register the derived
 * profile before activating it, because setActive ignores names the manager doesn't hold.
 * suggestForHardware is a standalone lookup from machine specs to a built-in profile.
 */
package com.mivetix.core.performance;

import com.mivetix.api.performance.profile.PerformanceProfile;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class OptimizationEngine {

    private static final Logger log = LoggerFactory.getLogger(OptimizationEngine.class);
    private final ProfileManagerImpl profileManager;
    private volatile boolean adaptiveMode = true;

    public OptimizationEngine(ProfileManagerImpl profileManager) {
        this.profileManager = profileManager;
    }

    public void applyProfile(PerformanceProfile profile) {
        // Takes effect only if a profile with this name is already registered; otherwise the
        // active profile stays as it was.
        profileManager.setActive(profile.name());
        log.info("Applied optimization profile: {}", profile.name());
    }

    public PerformanceProfile getCurrentProfile() {
        return profileManager.getActive();
    }

    public void setAdaptiveMode(boolean enabled) {
        this.adaptiveMode = enabled;
        log.info("Adaptive optimization mode: {}", enabled);
    }

    public boolean adaptiveMode() { return adaptiveMode; }

    public void optimizeForLatency() {
        PerformanceProfile current = profileManager.getActive();
        // Example: render distance 12 and 60 FPS become 10 and 50; the floors of 2 and 20 stop
        // repeated calls from going lower.
        PerformanceProfile optimized = current.withRenderDistance(Math.max(2, current.renderDistance() - 2))
            .withTargetFps(Math.max(20, current.targetFps() - 10));
        profileManager.createCustom(optimized);
        profileManager.setActive(optimized.name());
        log.info("Optimized for latency");
    }

    public void optimizeForQuality() {
        PerformanceProfile current = profileManager.getActive();
        // Example: 12 and 60 become 16 and 90, capped at 32 and 240.
        PerformanceProfile optimized = current.withRenderDistance(Math.min(32, current.renderDistance() + 4))
            .withTargetFps(Math.min(240, current.targetFps() + 30));
        profileManager.createCustom(optimized);
        profileManager.setActive(optimized.name());
        log.info("Optimized for quality");
    }

    public PerformanceProfile suggestForHardware(long totalRamMb, int cpuCores, long gpuMemoryMb) {
        if (totalRamMb < 4096 || cpuCores < 4) return PerformanceProfile.LOW;
        // Tiers are checked in order: 8192 MB RAM, 6 cores and 4096 MB GPU memory pass this line
        // and get HIGH below. GPU memory matters only at this tier.
        if (totalRamMb < 8192 || cpuCores < 6 || gpuMemoryMb < 2048) return PerformanceProfile.MEDIUM;
        if (totalRamMb < 16384 || cpuCores < 8) return PerformanceProfile.HIGH;
        return PerformanceProfile.ULTRA;
    }
}
