/*
 * Measures per-module load time: startModule stores a nanosecond timestamp, endModule turns it
 * into whole milliseconds kept in completion order, and the getters rank, total and format those
 * durations.
 */
package com.mivetix.core.module.profiler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块启动耗时分析器。
 *
 * <p>记录每个模块从加载开始到加载结束所花费的时间，用于性能分析和调试。</p>
 *
 * <p>纯 Java 实现，无 JMH/async-profiler 依赖。</p>
 */
public class ModuleStartupProfiler {

    private final Map<String, Long> startTimes = new ConcurrentHashMap<>();
    private final Map<String, Long> loadTimes = new LinkedHashMap<>();

    /** 记录模块加载开始 */
    public void startModule(String id) {
        startTimes.put(id, System.nanoTime());
    }

    /** 记录模块加载结束；未记录开始时返回 -1 */
    public long endModule(String id) {
        // Removing the start means a second endModule for the same id returns -1; a repeated
        // startModule replaces the earlier timestamp.
        Long startNs = startTimes.remove(id);
        if (startNs == null) {
            return -1;
        }
        // Integer division truncates, so 1,999,999 ns elapsed records 1 ms.
        long elapsedMs = (System.nanoTime() - startNs) / 1_000_000;
        loadTimes.put(id, elapsedMs);
        return elapsedMs;
    }

    /** 获取所有模块加载耗时（毫秒，按完成顺序） */
    public Map<String, Long> getLoadTimes() {
        return new LinkedHashMap<>(loadTimes);
    }

    /** 按耗时降序获取模块列表 */
    public List<Map.Entry<String, Long>> getSortedLoadTimes() {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(loadTimes.entrySet());
        // List.sort is stable, so equal durations keep completion order.
        entries.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        return entries;
    }

    /** 获取总启动耗时（毫秒） */
    public long getTotalLoadTimeMs() {
        // Each module's duration is summed, so overlapping loads are counted in full and the total
        // can exceed wall-clock time.
        return loadTimes.values().stream().mapToLong(Long::longValue).sum();
    }

    /** 生成性能报告 */
    public String getReport() {
        StringBuilder sb = new StringBuilder();
        sb.append("Module Load Report\n");
        List<Map.Entry<String, Long>> sorted = getSortedLoadTimes();
        for (Map.Entry<String, Long> entry : sorted) {
            sb.append(String.format("  %s: %dms\n", entry.getKey(), entry.getValue()));
        }
        sb.append(String.format("Total: %dms", getTotalLoadTimeMs()));
        return sb.toString();
    }

    /** 重置所有记录 */
    public void reset() {
        startTimes.clear();
        loadTimes.clear();
    }
}
