/*
 * Holds the logging pipeline's shared parts, the sink manager, dispatcher and diagnostics,
 * together with the log level settings. A global level starts at INFO, and per-subsystem levels
 * can override it; a lookup falls back to the global level current at the time of the call.
 */
package com.mivetix.core.logging;

import com.mivetix.common.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogManager {
    private static final Logger log = com.mivetix.common.log.LoggerFactory.getLogger(LogManager.class);

    private final Map<String, LogLevel> subsystemLevels = new ConcurrentHashMap<>();
    /**
     * Volatile so a level change is visible to other threads at once.
     */
    private volatile LogLevel globalLevel = LogLevel.INFO;
    private final SinkManager sinkManager;
    private final LogDispatcher dispatcher;
    private final LogDiagnostics diagnostics;
    private boolean initialized;

    public LogManager(SinkManager sinkManager, LogDispatcher dispatcher, LogDiagnostics diagnostics) {
        this.sinkManager = sinkManager;
        this.dispatcher = dispatcher;
        this.diagnostics = diagnostics;
    }

    /**
     * Idempotent: later calls return without logging again.
     */
    public synchronized void initialize() {
        if (initialized) return;
        initialized = true;
        log.info("LogManager initialized");
    }

    public void setGlobalLevel(LogLevel level) {
        globalLevel = level;
        log.info("Global log level set to {}", level);
    }

    public LogLevel globalLevel() { return globalLevel; }

    public void setSubsystemLevel(String subsystem, LogLevel level) {
        subsystemLevels.put(subsystem, level);
    }

    public LogLevel subsystemLevel(String subsystem) {
        // With "db" set to DEBUG and nothing set for "net", "db" gives DEBUG and "net" gives the
        // current global level, INFO by default.
        return subsystemLevels.getOrDefault(subsystem, globalLevel);
    }

    public SinkManager sinkManager() { return sinkManager; }
    public LogDispatcher dispatcher() { return dispatcher; }
    public LogDiagnostics diagnostics() { return diagnostics; }
    public boolean isInitialized() { return initialized; }
}
