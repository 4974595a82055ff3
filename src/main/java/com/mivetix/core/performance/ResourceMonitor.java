package com.mivetix.core.performance;

import java.lang.management.ManagementFactory;

/** Reads the JVM's memory use and the system load at a moment. */
public class ResourceMonitor {

    /** Memory use at or above this share of the maximum counts as constrained. */
    private static final double CONSTRAINED_PERCENT = 90.0;

    /** Memory in bytes, the system load average (≤ 0 = unknown) and the processors the JVM sees. */
    public record ResourceSnapshot(long usedMemoryBytes, long maxMemoryBytes, double systemLoad, int processors) {

        /** Used memory as a percentage of the maximum; 0 when the maximum is unknown. */
        public double memoryPercent() {
            return maxMemoryBytes > 0 ? usedMemoryBytes * 100.0 / maxMemoryBytes : 0;
        }

        /** True when at least 90% of the maximum memory is in use. */
        public boolean isMemoryConstrained() {
            return memoryPercent() >= CONSTRAINED_PERCENT;
        }
    }

    /** The current memory use of this JVM and the OS load average. */
    public ResourceSnapshot snapshot() {
        Runtime rt = Runtime.getRuntime();
        return new ResourceSnapshot(rt.totalMemory() - rt.freeMemory(), rt.maxMemory(),
                ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage(), rt.availableProcessors());
    }
}
