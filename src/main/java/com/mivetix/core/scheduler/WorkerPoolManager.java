/*
 * Keeps named thread pools and maps a task's execution type to one of them. The constructor builds
 * four pools: cpu, io, scheduled and realtime. selectWorker picks one by type and falls back to
 * cpu. The running flag, which only shutdown clears, makes selection fail from then on, while the
 * count and stats methods sum or list values across all pools.
 */
package com.mivetix.core.scheduler;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages thread pools for CPU and I/O tasks.
 * Separate executors for scheduled tasks, real-time tasks.
 * Worker selection by execution type.
 */
public class WorkerPoolManager {
    private static final Logger log = LoggerFactory.getLogger(WorkerPoolManager.class);
    private static final AtomicInteger poolCounter = new AtomicInteger();

    /**
     * Pools are keyed by name. ConcurrentHashMap lets the scheduler tick read the map while
     * callers add or resize pools.
     */
    private final Map<String, ThreadPoolExecutor> pools = new ConcurrentHashMap<>();
    /**
     * Every pool created here is recorded with the type "generic".
     */
    private final Map<String, String> poolTypes = new ConcurrentHashMap<>();
    /**
     * This flag is volatile so a shutdown on one thread is seen by selectWorker on the scheduler
     * tick thread.
     */
    private volatile boolean running = true;

    public WorkerPoolManager() {
        // Default pools
        createPool("cpu", Math.max(2, Runtime.getRuntime().availableProcessors()), "cpu-worker");
        createPool("io", Math.max(4, Runtime.getRuntime().availableProcessors() * 2), "io-worker");
        createPool("scheduled", 2, "scheduled-worker");
        createPool("realtime", 1, "realtime-worker");
    }

    /**
     * Create a named worker pool.
     */
    public void createPool(String name, int threadCount, String threadPrefix) {
        // Core size is at least 1 and maximum size is max(2, 2n), so a count of 0 gives core 1 and
        // max 2. Once core threads are busy, tasks wait in the unbounded queue. Threads above core
        // time out after 60 idle seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
            Math.max(1, threadCount),
            Math.max(2, threadCount * 2),
            60,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            r -> {
                // The counter is static, so thread numbers are unique across all pools, for
                // example "cpu-worker-3".
                Thread t = new Thread(r, threadPrefix + "-" + poolCounter.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        );
        pools.put(name, executor);
        poolTypes.put(name, "generic");
        log.debug("Created worker pool '{}' with {} threads", name, threadCount);
    }

    /**
     * Select the best worker pool for a task based on execution type.
     */
    public Optional<ThreadPoolExecutor> selectWorker(String executionType) {
        // Returns empty after shutdown, which makes the scheduler re-queue the task.
        if (!running) return Optional.empty();

        String poolType = switch (executionType) {
            case "cpu" -> "cpu";
            case "io", "i/o" -> "io";
            case "scheduled", "timer" -> "scheduled";
            case "realtime", "render" -> "realtime";
            // Any unrecognised type, including "cpu", runs on the cpu pool.
            default -> "cpu";
        };

        ThreadPoolExecutor pool = pools.get(poolType);
        return pool != null ? Optional.of(pool) : Optional.empty();
    }

    /**
     * Get a specific pool by name.
     */
    public Optional<ThreadPoolExecutor> getPool(String name) {
        return Optional.ofNullable(pools.get(name));
    }

    /**
     * Get total active thread count.
     */
    public int activeCount() {
        // The result is the sum of threads currently running tasks, not the number of pooled
        // threads.
        return pools.values().stream().mapToInt(ThreadPoolExecutor::getActiveCount).sum();
    }

    /**
     * Get total pending task count.
     */
    public int queuedCount() {
        return pools.values().stream().mapToInt(p -> p.getQueue().size()).sum();
    }

    /**
     * Get per-pool statistics.
     */
    public Map<String, Integer> poolStats() {
        Map<String, Integer> stats = new HashMap<>();
        for (var entry : pools.entrySet()) {
            stats.put(entry.getKey(), entry.getValue().getActiveCount());
        }
        return stats;
    }

    /**
     * Resize a pool dynamically.
     */
    public void resizePool(String name, int newSize) {
        ThreadPoolExecutor pool = pools.get(name);
        if (pool == null) return;
        // Core size may never exceed the maximum, so order the updates by direction
        if (newSize * 2 >= pool.getMaximumPoolSize()) {
            pool.setMaximumPoolSize(newSize * 2);
            pool.setCorePoolSize(newSize);
        } else {
            pool.setCorePoolSize(newSize);
            pool.setMaximumPoolSize(newSize * 2);
        }
        log.info("Resized pool '{}' to {} core threads", name, newSize);
    }

    /**
     * Shutdown all pools.
     */
    public void shutdown() {
        // The flag is cleared before pools stop so that selectWorker refuses new work right away.
        running = false;
        for (var entry : pools.entrySet()) {
            entry.getValue().shutdown();
            try {
                // Each pool gets up to 5 seconds, so shutdown can block for about 5 seconds times
                // the number of pools before running tasks are interrupted.
                if (!entry.getValue().awaitTermination(5, TimeUnit.SECONDS)) {
                    entry.getValue().shutdownNow();
                }
            } catch (InterruptedException e) {
                entry.getValue().shutdownNow();
                // The interrupt flag is restored so callers can still see that this thread was
                // interrupted.
                Thread.currentThread().interrupt();
            }
        }
        log.info("WorkerPoolManager shut down");
    }
}
