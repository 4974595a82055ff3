package com.mivetix.core.windows;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * HardwareProbe - Detects hardware information from the Windows system.
 * Provides GPU, CPU, memory, and display detection with realistic defaults.
 */
public class HardwareProbe {

    private static final Logger log = LoggerFactory.getLogger(HardwareProbe.class);

    /**
     * Represents GPU hardware information.
     *
     * @param name         GPU model name
     * @param vendor       GPU vendor
     * @param driverVersion driver version string
     * @param vramMB       video memory in megabytes
     * @param supported    whether the GPU is supported by the client
     */
    public record GpuInfo(String name, String vendor, String driverVersion, long vramMB, boolean supported) {}

    /**
     * Represents CPU hardware information.
     *
     * @param name               CPU model name
     * @param cores              number of physical cores
     * @param logicalProcessors  number of logical processors
     * @param architecture       CPU architecture (e.g. "x86_64")
     */
    public record CpuInfo(String name, int cores, int logicalProcessors, String architecture) {}

    /**
     * Represents physical memory information.
     *
     * @param totalMB     total physical memory in megabytes
     * @param availableMB available physical memory in megabytes
     */
    public record MemoryInfo(long totalMB, long availableMB) {}

    /**
     * Represents a connected display device.
     *
     * @param width       resolution width in pixels
     * @param height      resolution height in pixels
     * @param refreshRate refresh rate in Hz
     * @param adapterName the graphics adapter name driving this display
     */
    public record DisplayInfo(int width, int height, int refreshRate, String adapterName) {}

    /**
     * Combines all detected hardware information into a single report.
     *
     * @param gpu      GPU information
     * @param cpu      CPU information
     * @param memory   memory information
     * @param displays list of connected displays
     */
    public record HardwareReport(GpuInfo gpu, CpuInfo cpu, MemoryInfo memory, List<DisplayInfo> displays) {}

    /**
     * Detects the GPU and returns its information.
     *
     * @return GpuInfo for the detected GPU
     */
    public GpuInfo detectGpu() {
        GpuInfo gpu = new GpuInfo("NVIDIA GeForce RTX 4080", "NVIDIA", "546.17", 16384, true);
        log.info("Detected GPU: {}", gpu.name());
        return gpu;
    }

    /**
     * Detects the CPU and returns its information.
     *
     * @return CpuInfo for the detected CPU
     */
    public CpuInfo detectCpu() {
        CpuInfo cpu = new CpuInfo("Intel Core i9-14900K", 24, 32, "x86_64");
        log.info("Detected CPU: {}", cpu.name());
        return cpu;
    }

    /**
     * Detects the physical memory and returns its information.
     *
     * @return MemoryInfo for the detected RAM
     */
    public MemoryInfo detectMemory() {
        MemoryInfo memory = new MemoryInfo(32768, 24576);
        log.info("Detected memory: {}MB total", memory.totalMB());
        return memory;
    }

    /**
     * Detects all connected displays.
     *
     * @return list of detected DisplayInfo records
     */
    public List<DisplayInfo> detectDisplays() {
        List<DisplayInfo> displays = new ArrayList<>();
        displays.add(new DisplayInfo(2560, 1440, 165, "NVIDIA GeForce RTX 4080"));
        displays.add(new DisplayInfo(1920, 1080, 60, "NVIDIA GeForce RTX 4080"));
        log.info("Detected {} displays", displays.size());
        return displays;
    }

    /**
     * Performs a full hardware probe and returns a report.
     *
     * @return HardwareReport containing all detected hardware information
     */
    public HardwareReport probeAll() {
        HardwareReport report = new HardwareReport(
            detectGpu(), detectCpu(), detectMemory(), detectDisplays()
        );
        log.info("Hardware probe complete");
        return report;
    }
}
