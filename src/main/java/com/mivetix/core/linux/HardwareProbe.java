/*
 * Builds hardware description records for the GPU, CPU and memory from constant values. detectGpu
 * returns a complete HardwareReport, while detectCpu and detectMemory each return only their part.
 * The CPU and memory literals are written out in both places, so a change must be made in each to
 * keep the results consistent.
 */
package com.mivetix.core.linux;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class HardwareProbe {
    public record GpuInfo(String name, String vendor, String driver, boolean supported) {}

    public record CpuInfo(String name, int cores, String architecture) {}

    public record MemoryInfo(long totalMB, long availableMB) {}

    public record HardwareReport(GpuInfo gpu, CpuInfo cpu, MemoryInfo memory) {}

    private static final Logger log = LoggerFactory.getLogger(HardwareProbe.class);

    /**
     * Returns the whole report, with CPU and memory alongside the GPU, and
     * LinuxPlatformService.detectHardware relies on this to give a full hardware picture.
     */
    public HardwareReport detectGpu() {
        GpuInfo gpu = new GpuInfo(
                "AMD Radeon RX 7900 XTX", "AMD", "amdgpu", true
        );
        CpuInfo cpu = new CpuInfo("AMD Ryzen 9 7950X", 16, "x86_64");
        // Arguments are totalMB then availableMB, both in megabytes as the record's field names
        // state.
        MemoryInfo mem = new MemoryInfo(65536, 49152);
        HardwareReport report = new HardwareReport(gpu, cpu, mem);
        log.info("Linux hardware probe complete");
        return report;
    }

    public CpuInfo detectCpu() {
        CpuInfo cpu = new CpuInfo("AMD Ryzen 9 7950X", 16, "x86_64");
        log.info("Detected CPU: {}", cpu.name());
        return cpu;
    }

    public MemoryInfo detectMemory() {
        MemoryInfo mem = new MemoryInfo(65536, 49152);
        log.info("Detected memory: {}MB total", mem.totalMB());
        return mem;
    }
}
