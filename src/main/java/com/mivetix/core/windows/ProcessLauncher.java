package com.mivetix.core.windows;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ProcessLauncher - Manages launching and monitoring external processes.
 * Stub implementation that tracks process handles in memory.
 */
public class ProcessLauncher {

    private static final Logger log = LoggerFactory.getLogger(ProcessLauncher.class);
    private final Map<String, ProcessHandle> processes = new ConcurrentHashMap<>();

    /**
     * Represents a handle to a running or recently launched process.
     *
     * @param processId unique ID for this process
     * @param executable the executable that was launched
     * @param startTime epoch millis when the process was started
     * @param running   whether the process is currently marked as running
     */
    public record ProcessHandle(String processId, String executable, long startTime, boolean running) {}

    /**
     * Launches a process with the given executable and arguments.
     *
     * @param executable the path to the executable
     * @param args       command-line arguments (may be null)
     * @return a ProcessHandle for the launched process, or null if
     *         executable is null or blank
     */
    public ProcessHandle launch(String executable, List<String> args) {
        return launchWithEnvironment(executable, args, new ConcurrentHashMap<>());
    }

    /**
     * Launches a process with the given executable, arguments, and environment.
     *
     * @param executable the path to the executable
     * @param args       command-line arguments (may be null)
     * @param env        environment variables
     * @return a ProcessHandle for the launched process, or null if
     *         executable is null or blank
     */
    public ProcessHandle launchWithEnvironment(String executable, List<String> args, Map<String, String> env) {
        if (executable == null || executable.isBlank()) {
            log.warn("launch called with null or blank executable");
            return null;
        }
        String id = UUID.randomUUID().toString().substring(0, 8);
        ProcessHandle handle = new ProcessHandle(id, executable, System.currentTimeMillis(), true);
        processes.put(id, handle);
        log.info("Launched process {}: {} with {} args", id, executable, args != null ? args.size() : 0);
        return handle;
    }

    /**
     * Returns all processes that are currently marked as running.
     *
     * @return a new list of running process handles
     */
    public List<ProcessHandle> getRunningProcesses() {
        List<ProcessHandle> result = new ArrayList<>();
        for (ProcessHandle ph : processes.values()) {
            if (ph.running()) {
                result.add(ph);
            }
        }
        return result;
    }

    /**
     * Kills a running process by ID.
     *
     * @param processId the process identifier
     * @return true if the process was found and marked as killed
     */
    public boolean killProcess(String processId) {
        if (processId == null) {
            log.warn("killProcess called with null processId");
            return false;
        }
        ProcessHandle existing = processes.get(processId);
        if (existing == null) {
            log.warn("Process not found: {}", processId);
            return false;
        }
        ProcessHandle updated = new ProcessHandle(
            existing.processId(),
            existing.executable(),
            existing.startTime(),
            false
        );
        processes.put(processId, updated);
        log.info("Killed process: {}", processId);
        return true;
    }

    /**
     * Checks whether a process is currently running.
     *
     * @param processId the process identifier
     * @return true if the process exists and is marked as running
     */
    public boolean isRunning(String processId) {
        if (processId == null) {
            return false;
        }
        ProcessHandle ph = processes.get(processId);
        return ph != null && ph.running();
    }
}
