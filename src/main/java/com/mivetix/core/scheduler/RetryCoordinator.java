/*
 * Decides whether a failed task may be retried and, if so, runs the retry on one daemon thread
 * after a policy-dependent delay, handing it to the dispatcher with a worker pool chosen by
 * execution type. Per-task attempt counts and last retry times stay in concurrent maps until
 * resetRetryCount removes them. shouldRetry reads the count that scheduleRetry raises, so checking
 * before each schedule lets at most maxRetryAttempts retries through per task between resets. The
 * limit and base delay start at 3 and 1000 ms and can change at any time, affecting later
 * decisions.
 */
package com.mivetix.core.scheduler;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RetryCoordinator {
    private static final Logger log = LoggerFactory.getLogger(RetryCoordinator.class);

    private final Map<String, AtomicInteger> retryCounts;
    /**
     * Wall-clock time of each task's latest scheduleRetry call.
     */
    private final Map<String, Long> lastRetryTimes;
    private final ScheduledExecutorService retryScheduler;
    private final WorkerPoolManager workerPool;
    /**
     * Volatile so values set from other threads are seen by the retry path without locking.
     */
    private volatile int maxRetryAttempts;
    private volatile long baseDelayMs;

    public RetryCoordinator(WorkerPoolManager workerPool) {
        this.workerPool = workerPool;
        this.retryCounts = new ConcurrentHashMap<>();
        this.lastRetryTimes = new ConcurrentHashMap<>();
        // Daemon thread so pending retries do not keep the JVM alive; a single thread runs retry
        // callbacks one at a time.
        this.retryScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "retry-coordinator");
            t.setDaemon(true);
            return t;
        });
        this.maxRetryAttempts = 3;
        this.baseDelayMs = 1000L;
    }

    public boolean shouldRetry(String taskId, String retryPolicy) {
        // "none", "manual" and unknown policies never retry; the three retrying policies share the
        // same count limit, and a null policy makes the switch throw NullPointerException.
        return switch (retryPolicy) {
            case "none" -> false;
            case "immediate" -> getRetryCount(taskId) < maxRetryAttempts;
            case "exponential_backoff" -> getRetryCount(taskId) < maxRetryAttempts;
            case "fixed_interval" -> getRetryCount(taskId) < maxRetryAttempts;
            case "manual" -> false;
            default -> false;
        };
    }

    public void scheduleRetry(String taskId, TaskScheduler.TaskDefinition definition, TaskDispatcher dispatcher) {
        // The count is raised before the delay is computed, so the first retry uses attempt 1.
        int count = retryCounts.computeIfAbsent(taskId, k -> new AtomicInteger()).incrementAndGet();
        long delay = calculateDelay(taskId, definition.retryPolicy(), count);
        lastRetryTimes.put(taskId, System.currentTimeMillis());
        log.info("Scheduling retry #{} for task {} in {}ms", count, taskId, delay);
        // The pool is looked up when the delay expires, not now; if none is found the retry is
        // logged and dropped while its count stays raised.
        retryScheduler.schedule(() -> {
            ThreadPoolExecutor worker = findWorker(definition.executionType());
            if (worker != null) {
                dispatcher.retry(taskId, definition, worker);
            } else {
                log.error("No worker available for retry: {}", taskId);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public int getRetryCount(String taskId) {
        // An unknown id reads as 0 without creating an entry.
        return retryCounts.getOrDefault(taskId, new AtomicInteger()).get();
    }

    public void resetRetryCount(String taskId) {
        retryCounts.remove(taskId);
        lastRetryTimes.remove(taskId);
    }

    public void setMaxRetryAttempts(int max) {
        this.maxRetryAttempts = max;
    }

    public void setBaseDelayMs(long delayMs) {
        this.baseDelayMs = delayMs;
    }

    public int maxRetryAttempts() {
        return maxRetryAttempts;
    }

    /**
     * Pending retries get up to five seconds before the rest are cancelled; on interrupt it
     * cancels at once and restores the interrupt flag for the caller.
     */
    public void shutdown() {
        retryScheduler.shutdown();
        try {
            if (!retryScheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                retryScheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            retryScheduler.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * With base 1000, exponential_backoff gives 1000, 2000 and 4000 ms for attempts 1 to 3;
     * fixed_interval and unknown policies use the base, and immediate uses 0.
     */
    private long calculateDelay(String taskId, String policy, int attempt) {
        return switch (policy) {
            case "immediate" -> 0L;
            case "exponential_backoff" -> baseDelayMs * (long) Math.pow(2, attempt - 1);
            case "fixed_interval" -> baseDelayMs;
            default -> baseDelayMs;
        };
    }

    private ThreadPoolExecutor findWorker(String executionType) {
        // "io" or "i/o" map to the io pool, "realtime" or "render" to realtime, anything else to
        // cpu; a missing pool gives null.
        String poolName = switch (executionType) {
            case "io", "i/o" -> "io";
            case "realtime", "render" -> "realtime";
            default -> "cpu";
        };
        return workerPool.getPool(poolName).orElse(null);
    }
}
