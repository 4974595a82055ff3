/*
 * Holds the state of one debug session for a target: a random UUID id, a creation time, a
 * lifecycle state, and lists of breakpoints and log entries kept in the order they are added.
 * start, pause, resume and stop each just set the state and log it, so no call order is enforced.
 * For example, resume after stop sets RUNNING again. Readers get copies of the lists, so later
 * changes to the session do not show up in a list already returned.
 */
package com.mivetix.core.developer;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 开发者调试会话，管理调试状态和断点
 */
public class DebugSession {
    private static final Logger log = LoggerFactory.getLogger(DebugSession.class);

    public enum DebugState { INACTIVE, RUNNING, PAUSED, STOPPED }
    public enum DebugLevel { TRACE, DEBUG, INFO, WARN, ERROR }

    private final String sessionId;
    private final String target;
    /**
     * volatile so a state set by one thread is seen by readers such as state() on other threads.
     */
    private volatile DebugState state;
    private final List<Breakpoint> breakpoints;
    private final List<DebugLogEntry> logEntries;
    private final Instant created;

    public record Breakpoint(String file, int line, String condition, boolean enabled) {}
    public record DebugLogEntry(Instant timestamp, DebugLevel level, String source, String message) {}

    public DebugSession(String target) {
        this.sessionId = UUID.randomUUID().toString();
        this.target = target;
        this.state = DebugState.INACTIVE;
        this.breakpoints = new java.util.ArrayList<>();
        this.logEntries = new java.util.ArrayList<>();
        this.created = Instant.now();
    }

    public void start() {
        this.state = DebugState.RUNNING;
        log.info("Debug session {} started for target: {}", sessionId, target);
    }

    public void pause() {
        this.state = DebugState.PAUSED;
        log.info("Debug session {} paused", sessionId);
    }

    public void resume() {
        this.state = DebugState.RUNNING;
        log.info("Debug session {} resumed", sessionId);
    }

    public void stop() {
        this.state = DebugState.STOPPED;
        log.info("Debug session {} stopped", sessionId);
    }

    public void addBreakpoint(Breakpoint bp) {
        breakpoints.add(bp);
        log.info("Added breakpoint: {}:{}", bp.file(), bp.line());
    }

    public void removeBreakpoint(String file, int line) {
        // Removes every breakpoint at that file and line, whatever its condition or enabled flag;
        // nothing happens if none match.
        breakpoints.removeIf(bp -> bp.file().equals(file) && bp.line() == line);
    }

    public List<Breakpoint> getBreakpoints() {
        return List.copyOf(breakpoints);
    }

    public void log(DebugLogEntry entry) {
        logEntries.add(entry);
    }

    public List<DebugLogEntry> getLogEntries() {
        return List.copyOf(logEntries);
    }

    public String sessionId() { return sessionId; }
    public String target() { return target; }
    public DebugState state() { return state; }
    public Instant created() { return created; }
}
