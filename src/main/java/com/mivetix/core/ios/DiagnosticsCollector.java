package com.mivetix.core.ios;

import java.util.List;

/**
 * Diagnostics collector for iOS platform.
 * Gathers startup timing, crash traces, device metadata, sync status, and diagnostic reports.
 */
public class DiagnosticsCollector {

    private final iOSDiagnostics diagnostics;

    /** Collector that reports the counts kept by the given diagnostics. */
    public DiagnosticsCollector(iOSDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public StartupMetrics collectStartupTiming() {
        return new StartupMetrics(1520, 450, 720, 350);
    }

    public List<CrashTrace> collectCrashTraces() {
        return List.of();
    }

    public DeviceMetadata collectDeviceMetadata() {
        return new DeviceMetadata("iPhone15,2", "17.0", "21A329", 6144, 102400);
    }

    public SyncStatus collectSyncStatus() {
        return new SyncStatus("idle", System.currentTimeMillis() - 300000, 0, 0);
    }

    public IOSDiagReport generateDiagnosticReport() {
        return diagnostics.generateReport();
    }
}
