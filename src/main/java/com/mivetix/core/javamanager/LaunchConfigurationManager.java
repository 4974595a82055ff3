/*
 * Holds per-runtime launch settings in memory: Java path, heap bounds, GC type and extra JVM
 * arguments, each in its own concurrent map keyed by runtime id. Setters return without effect for
 * a null id or value. Getters return null when nothing is stored, except getJvmArgs, which returns
 * an empty list. saveConfig and loadConfig log and return true for any non-null id.
 */
package com.mivetix.core.javamanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LaunchConfigurationManager {
    private static final Logger log = LoggerFactory.getLogger(LaunchConfigurationManager.class);

    private final ConcurrentHashMap<String, String> javaPaths = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, HeapConfig> heapConfigs = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> gcTypes = new ConcurrentHashMap<>();
    /**
     * The per-id lists take appends without replacing the map entry, and getJvmArgs hands out
     * copies of them.
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<String>> jvmArgs = new ConcurrentHashMap<>();

    public void setJavaPath(String runtimeId, String path) {
        if (runtimeId == null || path == null) return;
        javaPaths.put(runtimeId, path);
        log.info("Set Java path for {}: {}", runtimeId, path);
    }

    public String getJavaPath(String runtimeId) {
        if (runtimeId == null) return null;
        return javaPaths.get(runtimeId);
    }

    public void setHeapSize(String runtimeId, int minMB, int maxMB) {
        if (runtimeId == null) return;
        // Rejects non-positive or inverted bounds with a warning and keeps any earlier setting.
        // For example, (1024, 512) and (0, 512) are ignored, while (512, 512) is stored.
        if (minMB <= 0 || maxMB <= 0 || minMB > maxMB) {
            log.warn("Invalid heap config: min={}, max={}", minMB, maxMB);
            return;
        }
        heapConfigs.put(runtimeId, new HeapConfig(minMB, maxMB));
        log.info("Set heap for {}: {}MB - {}MB", runtimeId, minMB, maxMB);
    }

    public HeapConfig getHeapConfig(String runtimeId) {
        if (runtimeId == null) return null;
        return heapConfigs.get(runtimeId);
    }

    public void setGcType(String runtimeId, String gcType) {
        if (runtimeId == null || gcType == null) return;
        gcTypes.put(runtimeId, gcType);
        log.info("Set GC type for {}: {}", runtimeId, gcType);
    }

    public String getGcType(String runtimeId) {
        if (runtimeId == null) return null;
        return gcTypes.get(runtimeId);
    }

    public void addJvmArg(String runtimeId, String arg) {
        if (runtimeId == null || arg == null) return;
        // computeIfAbsent creates the list once per id, so concurrent first adds don't drop each
        // other. Duplicate arguments are kept in order.
        jvmArgs.computeIfAbsent(runtimeId, k -> new CopyOnWriteArrayList<>()).add(arg);
        log.info("Added JVM arg for {}: {}", runtimeId, arg);
    }

    public List<String> getJvmArgs(String runtimeId) {
        if (runtimeId == null) return List.of();
        CopyOnWriteArrayList<String> args = jvmArgs.get(runtimeId);
        // Returns a copy so callers can't change the stored list; an id with no arguments gets an
        // empty list, never null.
        return args != null ? List.copyOf(args) : List.of();
    }

    public boolean saveConfig(String runtimeId) {
        if (runtimeId == null) return false;
        log.info("Config saved for runtime: {}", runtimeId);
        return true;
    }

    public boolean loadConfig(String runtimeId) {
        if (runtimeId == null) return false;
        log.info("Config loaded for runtime: {}", runtimeId);
        return true;
    }

}
