/*
 * Runs runnables and callables on one private thread pool and returns CompletableFutures. Each
 * submit first checks the TaskContext and skips the work if it is cancelled. Failures are logged
 * with the task id and then passed on so the future completes exceptionally. shutdown waits up to
 * 5 seconds before interrupting running tasks.
 */
package com.mivetix.core.scheduler.task;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executes tasks in a worker pool.
 */
public class TaskExecutor {
    private static final Logger log = LoggerFactory.getLogger(TaskExecutor.class);

    private final ThreadPoolExecutor executor;

    public TaskExecutor(String name, int poolSize) {
        this.executor = new ThreadPoolExecutor(
            Math.max(1, poolSize),
            Math.max(2, poolSize * 2),
            60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            r -> {
                // Thread names use System.nanoTime, so they show the pool name and creation order.
                // Unlike a counter, nanoTime does not guarantee unique names.
                Thread t = new Thread(r, "task-" + name + "-" + System.nanoTime());
                t.setDaemon(true);
                return t;
            }
        );
    }

    /**
     * Submit a task for execution.
     */
    public CompletableFuture<Void> submit(String taskId, Runnable task, TaskContext context) {
        return CompletableFuture.runAsync(() -> {
            try {
                // A cancelled context makes the future complete normally without running the task,
                // so callers cannot tell a skip from a success by completion alone.
                if (context.isCancelled()) {
                    return;
                }
                task.run();
            } catch (Exception e) {
                log.error(e, "Task failed: {}", taskId);
                // The rethrow lets runAsync complete the future exceptionally after logging. Only
                // unchecked exceptions can reach here, since Runnable.run declares none.
                throw e;
            }
        }, executor);
    }

    /**
     * Submit a callable task.
     */
    public <T> CompletableFuture<T> submit(String taskId, Callable<T> task, TaskContext context) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                if (context.isCancelled()) {
                    // For a callable, a cancelled context completes the future with null.
                    return null;
                }
                return task.call();
            } catch (Exception e) {
                log.error(e, "Task failed: {}", taskId);
                // Checked exceptions from call must be wrapped before they can leave the supplier,
                // and CompletionException makes the future complete exceptionally with e as its
                // cause.
                throw new CompletionException(e);
            }
        }, executor);
    }

    /**
     * Shutdown the executor.
     */
    public void shutdown() {
        executor.shutdown();
        try {
            // If the pool does not finish within 5 seconds, shutdownNow interrupts running tasks
            // and drops those still queued.
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Get active task count.
     */
    public int activeCount() { return executor.getActiveCount(); }

    /**
     * Get queued task count.
     */
    public int queueSize() { return executor.getQueue().size(); }
}
