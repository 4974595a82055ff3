/*
 * Gathers log-file descriptors per component or for a fixed set of components, returns them as
 * LogBundles and keeps every descriptor it produced in a thread-safe list. That list grows with
 * each collection until clearCollected empties it. Export and upload only log the request and
 * report success.
 */
package com.mivetix.core.repair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogCollector {
    private static final Logger log = LoggerFactory.getLogger(LogCollector.class);
    private final CopyOnWriteArrayList<LogFile> collected = new CopyOnWriteArrayList<>();

    public LogBundle collectLogs(String component) {
        // A null component gets an empty "unknown" bundle, and nothing is added to the collected
        // list.
        if (component == null) return new LogBundle("unknown", List.of(), 0, System.currentTimeMillis());
        // The path has the form /logs/<component>/latest.log, and the size is 1024 bytes.
        LogFile lf = new LogFile("/logs/" + component + "/latest.log", component + ".log", 1024, System.currentTimeMillis());
        collected.add(lf);
        log.info("Logs collected for: {}", component);
        return new LogBundle(component, List.of(lf), 1024, System.currentTimeMillis());
    }

    public LogBundle collectAllLogs() {
        // These four names omit "audio", which DiagnosticEngine does diagnose, so a bundle from
        // this method never covers it.
        List<String> components = List.of("core", "renderer", "network", "input");
        List<LogFile> allFiles = new CopyOnWriteArrayList<>();
        long totalSize = 0;
        for (String comp : components) {
            LogFile lf = new LogFile("/logs/" + comp + "/latest.log", comp + ".log", 512, System.currentTimeMillis());
            allFiles.add(lf);
            // Each file counts 512 bytes, so four components give a totalSize of 2048.
            totalSize += 512;
            collected.add(lf);
        }
        log.info("All logs collected: {} files, {} bytes", allFiles.size(), totalSize);
        return new LogBundle("all", List.copyOf(allFiles), totalSize, System.currentTimeMillis());
    }

    public List<LogFile> getCollectedLogs() { return List.copyOf(collected); }
    public void clearCollected() { collected.clear(); log.info("Collected logs cleared"); }

    public boolean exportLogs(String destination) {
        // Returns false only when the destination is null; any other value returns true.
        if (destination == null) return false;
        log.info("Logs exported to: {}", destination);
        return true;
    }

    public boolean uploadDiagnostics(boolean anonymized) {
        log.info("Diagnostics uploaded (anonymized: {})", anonymized);
        return true;
    }
}
