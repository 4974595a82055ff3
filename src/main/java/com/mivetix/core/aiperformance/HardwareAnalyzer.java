/*
 * Reads OS, architecture, Java version, processor count and maximum heap once at construction,
 * then grades the machine on demand from fresh Runtime readings.
 */
package com.mivetix.core.aiperformance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HardwareAnalyzer {
    private final Map<String, String> hardwareInfo = new ConcurrentHashMap<>();

    public record AnalysisResult(String grade, long maxMemoryBytes, int processors, Map<String, String> details) {}

    public HardwareAnalyzer() {
        detectHardware();
    }

    private void detectHardware() {
        hardwareInfo.put("os", System.getProperty("os.name"));
        hardwareInfo.put("os_arch", System.getProperty("os.arch"));
        hardwareInfo.put("java_version", System.getProperty("java.version"));
        hardwareInfo.put("available_processors", String.valueOf(Runtime.getRuntime().availableProcessors()));
        hardwareInfo.put("max_memory", String.valueOf(Runtime.getRuntime().maxMemory()));
    }

    public AnalysisResult analyze() {
        int processors = Runtime.getRuntime().availableProcessors();
        long maxMem = Runtime.getRuntime().maxMemory();
        // Both limits must hold and the byte tests are strict. 16 processors with 3e9 bytes give
        // medium, 8 processors with exactly 4_000_000_000 bytes also give medium, and 2 processors
        // give low whatever the memory.
        String grade = maxMem > 4_000_000_000L && processors >= 8 ? "high" :
                       maxMem > 2_000_000_000L && processors >= 4 ? "medium" : "low";
        // details is the snapshot taken at construction, while grade, memory and processors are
        // read at call time.
        return new AnalysisResult(grade, maxMem, processors, Map.copyOf(hardwareInfo));
    }

    public Map<String, String> getHardwareInfo() { return Map.copyOf(hardwareInfo); }
}
