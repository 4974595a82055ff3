/*
 * Takes a point-in-time reading of JVM heap use, the heap limit, the system load average and the
 * processor count.
 */
package com.mivetix.core.performance;

import java.lang.management.ManagementFactory;

public class ResourceMonitor {

    private static final double CONSTRAINED_PERCENT = 90.0;

    public record ResourceSnapshot(long usedMemoryBytes, long maxMemoryBytes, double systemLoad, int processors) {

        public double memoryPercent() {
            // Used memory over the maximum as a percent: 900 MB of 1000 MB gives 90.0, which
            // counts as constrained. A maximum of zero or less gives 0.
            return maxMemoryBytes > 0 ? usedMemoryBytes * 100.0 / maxMemoryBytes : 0;
        }

        public boolean isMemoryConstrained() {
            return memoryPercent() >= CONSTRAINED_PERCENT;
        }
    }

    public ResourceSnapshot snapshot() {
        Runtime rt = Runtime.getRuntime();
        return new ResourceSnapshot(rt.totalMemory() - rt.freeMemory(), rt.maxMemory(),
                ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage(), rt.availableProcessors());
    }
}
