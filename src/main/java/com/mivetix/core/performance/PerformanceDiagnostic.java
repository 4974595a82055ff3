/*
 * Turns hardware facts, a resource snapshot and profile settings into readable advice strings.
 * detectBottlenecks checks each condition on its own, so any mix of messages can come back, and
 * summary reports only how many it finds for a fresh snapshot. recommendProfile delegates to the
 * profile manager with a fixed 60 FPS target.
 */
package com.mivetix.core.performance;

import com.mivetix.api.performance.hardware.HardwareInfo;
import com.mivetix.api.performance.profile.PerformanceProfile;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class PerformanceDiagnostic {

    private static final Logger log = LoggerFactory.getLogger(PerformanceDiagnostic.class);
    private final HardwareInfo hardware;
    private final ProfileManagerImpl profileManager;

    public PerformanceDiagnostic(HardwareInfo hardware, ProfileManagerImpl profileManager) {
        this.hardware = hardware;
        this.profileManager = profileManager;
    }

    public List<String> detectBottlenecks(ResourceMonitor.ResourceSnapshot snapshot) {
        List<String> issues = new ArrayList<>();

        if (snapshot.isMemoryConstrained()) {
            issues.add("Memory usage is high (" + String.format("%.1f", snapshot.memoryPercent()) + "%) - consider reducing render distance");
        }

        if (hardware.isLowEnd()) {
            issues.add("Hardware is low-end - use LOW or ULTRA_LOW profile");
        }

        // A load of zero or below is never reported, whatever the core count.
        if (snapshot.systemLoad() > 0 && snapshot.systemLoad() > snapshot.processors()) {
            issues.add("System load (" + String.format("%.2f", snapshot.systemLoad()) + ") exceeds core count - background processes may interfere");
        }

        return issues;
    }

    public PerformanceProfile recommendProfile() {
        // With a 60 FPS target, suggestProfile gives ULTRA for high-end hardware, LOW for low-end
        // hardware, and MEDIUM otherwise.
        return profileManager.suggestProfile(hardware, 60);
    }

    public List<String> analyzeProfile(PerformanceProfile profile) {
        List<String> notes = new ArrayList<>();
        if (profile.isLowEnd()) notes.add("Low-end configuration");
        if (profile.isHighEnd()) notes.add("High-end configuration");
        if (profile.renderDistance() > 16) notes.add("High render distance may impact FPS");
        if (!profile.clouds()) notes.add("Clouds disabled - improved performance");
        return notes;
    }

    public String summary() {
        PerformanceProfile active = profileManager.getActive();
        // Builds a new ResourceMonitor on each call to take its snapshot; only the number of
        // issues appears in the text.
        return "Hardware: " + hardware.summary() + " | Active Profile: " + active.name() + " | " + detectBottlenecks(new ResourceMonitor().snapshot()).size() + " issues detected";
    }
}
