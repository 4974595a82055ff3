package com.mivetix.core.performance;

import com.mivetix.api.performance.hardware.HardwareInfo;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class CpuGpuBalancer {

    private static final Logger log = LoggerFactory.getLogger(CpuGpuBalancer.class);
    private final HardwareInfo hardware;

    public CpuGpuBalancer(HardwareInfo hardware) {
        this.hardware = hardware;
    }

    public BalanceDecision analyzeBalance() {
        int cpuScore = hardware.cpuCores() * 100 + (int)(hardware.cpuFrequencyMhz() / 10);
        int gpuScore = (int)(hardware.gpuMemoryMb() * 2);
        if (hardware.hasDedicatedGpu()) gpuScore *= 2;

        // If GPU is significantly stronger, recommend GPU-bound settings (higher resolution, more shadows)
        // If CPU is stronger, recommend CPU-bound settings (lower render scale, no shadows)
        if (cpuScore > gpuScore * 1.5) {
            return BalanceDecision.CPU_BOUND;
        } else if (gpuScore > cpuScore * 1.5) {
            return BalanceDecision.GPU_BOUND;
        }
        return BalanceDecision.BALANCED;
    }

    public double recommendRenderScale() {
        BalanceDecision decision = analyzeBalance();
        return switch (decision) {
            case CPU_BOUND -> 0.75; // Lower render resolution
            case GPU_BOUND -> 1.0;  // Native resolution
            case BALANCED -> 0.9;   // Slight scale
        };
    }

    public int recommendShadowQuality() {
        BalanceDecision decision = analyzeBalance();
        return switch (decision) {
            case CPU_BOUND -> 0;  // Disable shadows
            case GPU_BOUND -> 2;  // Higher quality
            case BALANCED -> 1;   // Low quality
        };
    }

    public enum BalanceDecision { CPU_BOUND, GPU_BOUND, BALANCED }
}
