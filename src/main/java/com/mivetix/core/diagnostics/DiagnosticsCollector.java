/*
 * Reads live JVM figures into a new mutable HashMap on each call, with no state shared between
 * calls. System info comes from Runtime and system properties; GC, thread and memory data come
 * from the platform management beans. TelemetryManager puts all four into its snapshot. Memory
 * figures are in bytes.
 */
package com.mivetix.core.diagnostics;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;

/** Diagnostics data collector. */
public class DiagnosticsCollector {

    /** Collect system information. */
    public Map<String, Object> collectSystemInfo() {
        Map<String, Object> info = new HashMap<>();
        Runtime rt = Runtime.getRuntime();
        info.put("availableProcessors", rt.availableProcessors());
        // freeMemory is the free space within totalMemory, the heap currently reserved; maxMemory
        // is the ceiling the heap may grow to.
        info.put("freeMemory", rt.freeMemory());
        info.put("maxMemory", rt.maxMemory());
        info.put("totalMemory", rt.totalMemory());
        info.put("javaVersion", System.getProperty("java.version"));
        info.put("osName", System.getProperty("os.name"));
        info.put("osArch", System.getProperty("os.arch"));
        return info;
    }

    /** Collect garbage collector information. */
    public Map<String, Object> collectGcInfo() {
        Map<String, Object> gc = new HashMap<>();
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            Map<String, Object> beanInfo = new HashMap<>();
            beanInfo.put("name", bean.getName());
            beanInfo.put("collectionCount", bean.getCollectionCount());
            beanInfo.put("collectionTime", bean.getCollectionTime());
            // Entries are keyed by collector name, one nested map per bean. Count and time are
            // cumulative since JVM start, time is in milliseconds, and either may be -1 when the
            // bean cannot report it.
            gc.put(bean.getName(), beanInfo);
        }
        return gc;
    }

    /** Collect thread information. */
    public Map<String, Object> collectThreadInfo() {
        Map<String, Object> threadInfo = new HashMap<>();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        threadInfo.put("threadCount", bean.getThreadCount());
        threadInfo.put("peakThreadCount", bean.getPeakThreadCount());
        threadInfo.put("daemonThreadCount", bean.getDaemonThreadCount());
        // Peak and total-started counts accumulate over the JVM's life, unlike the live and daemon
        // counts taken at this moment.
        threadInfo.put("totalStartedThreadCount", bean.getTotalStartedThreadCount());
        return threadInfo;
    }

    /** Collect memory information. */
    public Map<String, Object> collectMemoryInfo() {
        Map<String, Object> mem = new HashMap<>();
        MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
        mem.put("heapMemoryUsage", toMap(bean.getHeapMemoryUsage()));
        mem.put("nonHeapMemoryUsage", toMap(bean.getNonHeapMemoryUsage()));
        return mem;
    }

    private Map<String, Object> toMap(MemoryUsage usage) {
        Map<String, Object> m = new HashMap<>();
        // max is -1 when no limit is defined, and used never exceeds committed.
        m.put("init", usage.getInit()); m.put("used", usage.getUsed());
        m.put("committed", usage.getCommitted()); m.put("max", usage.getMax());
        return m;
    }
}
