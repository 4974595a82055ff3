package com.mivetix.api.performance.hardware;

import java.lang.management.ManagementFactory;

/** The machine's hardware as far as it is known; 0 and false stand for what could not be read. */
public record HardwareInfo(int cpuCores, int cpuFrequencyMhz, long gpuMemoryMb, boolean hasDedicatedGpu, long totalRamMb) {

    /** Reads cores and physical memory from the JVM; CPU frequency and GPU are not visible to it. */
    public static HardwareInfo detect() {
        long ramBytes = ManagementFactory.getOperatingSystemMXBean() instanceof com.sun.management.OperatingSystemMXBean os
            ? os.getTotalMemorySize() : Runtime.getRuntime().maxMemory();
        return new HardwareInfo(Runtime.getRuntime().availableProcessors(), 0, 0, false, ramBytes / (1024 * 1024));
    }

    /** Under 4 GB of RAM or fewer than 4 cores. */
    public boolean isLowEnd() { return totalRamMb < 4096 || cpuCores < 4; }

    /** At least 16 GB of RAM and 8 cores. */
    public boolean isHighEnd() { return totalRamMb >= 16384 && cpuCores >= 8; }

    public String summary() {
        return cpuCores + " cores" + (cpuFrequencyMhz > 0 ? " @ " + cpuFrequencyMhz + " MHz" : "")
            + ", " + totalRamMb + " MB RAM, GPU " + (hasDedicatedGpu ? "dedicated " : "") + gpuMemoryMb + " MB";
    }
}
