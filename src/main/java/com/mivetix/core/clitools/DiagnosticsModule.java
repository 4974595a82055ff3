/*
 * Collects system facts, runs a memory-based health check and serves log lines from an in-memory
 * per-component store. The store is seeded in the constructor with a few lines for core, network
 * and auth. getLogs returns the tail of one component's list.
 */
package com.mivetix.core.clitools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DiagnosticsModule {
    private final ConcurrentMap<String, List<String>> logs = new ConcurrentHashMap<>();

    public DiagnosticsModule() {
        // Seed some default logs
        logs.put("core", new ArrayList<>(List.of("[INFO] Core initialized", "[INFO] Modules loaded")));
        logs.put("network", new ArrayList<>(List.of("[INFO] Network connected", "[DEBUG] Latency: 45ms")));
        logs.put("auth", new ArrayList<>(List.of("[INFO] Auth service started")));
    }

    public DiagnosticsPackage collectDiagnostics() {
        Map<String, Object> data = new HashMap<>();
        // Values come from JVM system properties and Runtime at the moment of the call, so two
        // packages taken at different times can differ.
        data.put("os", System.getProperty("os.name"));
        data.put("javaVersion", System.getProperty("java.version"));
        data.put("availableProcessors", Runtime.getRuntime().availableProcessors());
        data.put("freeMemory", Runtime.getRuntime().freeMemory());
        data.put("totalMemory", Runtime.getRuntime().totalMemory());
        return new DiagnosticsPackage(UUID.randomUUID().toString(), data, System.currentTimeMillis());
    }

    public HealthReport runHealthCheck() {
        List<String> warnings = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // Simple health check
        long freeMem = Runtime.getRuntime().freeMemory();
        long totalMem = Runtime.getRuntime().totalMemory();
        // The warning is based on the free share of the current heap, e.g. 50 MB free of 600 MB is
        // about 0.083, below 0.1, so a warning is added.
        if ((double)freeMem / totalMem < 0.1) {
            warnings.add("Low memory: " + freeMem + " bytes free");
        }
        if (errors.isEmpty() && warnings.size() <= 1) {
            return new HealthReport(true, warnings, errors);
        }
        return new HealthReport(false, warnings, errors);
    }

    public List<String> getLogs(String component, int lines) {
        List<String> componentLogs = logs.get(component);
        // An unknown component returns an empty list rather than null.
        if (componentLogs == null) return List.of();
        int size = componentLogs.size();
        int start = Math.max(0, size - lines);
        // Copies the sublist, so callers cannot change the stored log through the result.
        return new ArrayList<>(componentLogs.subList(start, size));
    }

    public boolean exportBundle(String destination) {
        // Stub: only validates the destination
        return destination != null && !destination.isEmpty();
    }
}
