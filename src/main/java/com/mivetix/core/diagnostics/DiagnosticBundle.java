/*
 * Immutable snapshot of support data, assembled by create from a DiagnosticsCollector and a
 * TelemetryManager and flattened by toMap into an insertion-ordered map. The compact constructor
 * replaces null collections with empty immutable ones and a null timestamp with the current time,
 * so toMap never sees null there. clientVersion and osInfo may stay null.
 */
package com.mivetix.core.diagnostics;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Diagnostic bundle — a snapshot of system state for support. */
public record DiagnosticBundle(
    String id, Instant createdAt,
    String clientVersion, String osInfo,
    Map<String, Object> systemInfo,
    Map<String, Object> configurationSummary,
    List<String> recentLogs,
    Map<String, Object> performanceMetrics,
    List<String> crashReferences
) {
    public DiagnosticBundle {
        if (id == null) id = "";
        if (createdAt == null) createdAt = Instant.now();
        if (systemInfo == null) systemInfo = Map.of();
        if (configurationSummary == null) configurationSummary = Map.of();
        if (recentLogs == null) recentLogs = List.of();
        if (performanceMetrics == null) performanceMetrics = Map.of();
        if (crashReferences == null) crashReferences = List.of();
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // createdAt is written as its ISO-8601 string, while the nested maps and lists are placed
        // as they are.
        map.put("id", id); map.put("createdAt", createdAt.toString());
        map.put("clientVersion", clientVersion); map.put("osInfo", osInfo);
        map.put("systemInfo", systemInfo);
        map.put("configurationSummary", configurationSummary);
        map.put("recentLogs", recentLogs);
        map.put("performanceMetrics", performanceMetrics);
        map.put("crashReferences", crashReferences);
        return map;
    }

    public static DiagnosticBundle create(String clientVersion, String osInfo,
                                           DiagnosticsCollector collector,
                                           TelemetryManager telemetry) {
        // Each recent log line has the form "[SEVERITY] source: message". The lines come from at
        // most the last 50 telemetry events, oldest first, and crash references are always empty
        // here.
        return new DiagnosticBundle(
            UUID.randomUUID().toString(), Instant.now(),
            clientVersion, osInfo,
            collector.collectSystemInfo(),
            telemetry.getMetrics(),
            telemetry.getRecentEvents(50).stream()
                .map(e -> "[" + e.severity() + "] " + e.source() + ": " + e.message())
                .toList(),
            telemetry.getMetrics(), List.of());
    }
}
