/*
 * Turns a map of named metric readings into threshold-based bottleneck messages, then maps each
 * message to a generic medium-priority suggestion.
 */
package com.mivetix.core.aiperformance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OptimizationEngine {
    public record BottleneckResult(List<String> bottlenecks, int count) {}
    public record OptimizationSuggestion(String issue, String suggestion, String priority) {}

    public BottleneckResult detectBottlenecks(Map<String, Double> metrics) {
        List<String> bottlenecks = new ArrayList<>();
        // Missing metrics default to healthy values (60 fps, 0% CPU and RAM, 16 ms frametime), so
        // only keys that are present can trigger a bottleneck.
        double fps = metrics.getOrDefault("fps", 60.0);
        double cpu = metrics.getOrDefault("cpu_usage", 0.0);
        double ram = metrics.getOrDefault("ram_usage", 0.0);
        double frametime = metrics.getOrDefault("frametime_ms", 16.0);

        // Thresholds are strict: fps 25 yields "Low FPS: 25.0". RecommendationManager matches the
        // words FPS, CPU, RAM and frametime in these texts, so the two must stay in sync.
        if (fps < 30) bottlenecks.add("Low FPS: " + fps);
        if (cpu > 90) bottlenecks.add("CPU bottleneck: " + cpu + "%");
        if (ram > 85) bottlenecks.add("RAM pressure: " + ram + "%");
        if (frametime > 50) bottlenecks.add("High frametime: " + frametime + "ms");

        return new BottleneckResult(bottlenecks, bottlenecks.size());
    }

    public List<OptimizationSuggestion> suggestOptimizations(BottleneckResult bottlenecks) {
        return bottlenecks.bottlenecks().stream()
                .map(b -> new OptimizationSuggestion(b, "Adjust settings to address: " + b, "medium"))
                .toList();
    }
}
