/*
 * Accepts task definitions, queues them by priority and runs them on worker pools through a
 * periodic tick. submit registers the definition, enqueues its id and records the submission.
 * Every 100 ms, tick drains ready ids, holds those whose dependencies are unfinished, picks a pool
 * by execution type, tracks the task in the monitor and dispatches it. When dispatch finishes,
 * recordOutcome copies the monitor's final status and duration into diagnostics and metrics. The
 * registry, queue manager and monitor are shared between caller threads and the tick thread, so
 * submit must register a task before enqueuing it.
 */
package com.mivetix.core.scheduler;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Initializes and coordinates the scheduler.
 * Wires together registry, queue, dispatcher, monitor, and worker pool.
 * Main interface for scheduling work.
 */
public class TaskScheduler {
    private static final Logger log = LoggerFactory.getLogger(TaskScheduler.class);
    private static final AtomicInteger schedulerCounter = new AtomicInteger();

    private final TaskRegistry registry;
    private final WorkerPoolManager workerPool;
    private final TaskDispatcher dispatcher;
    private final QueueManager queueManager;
    private final TaskMonitor monitor;
    private final RetryCoordinator retryCoordinator;
    private final TaskDiagnostics diagnostics;
    private final TaskMetrics metrics;
    private final String name;
    private final ScheduledExecutorService scheduler;

    /**
     * Task definition record.
     */
    public record TaskDefinition(
        String name,
        String namespace,
        String ownerSubsystem,
        int priority,
        String executionType, // cpu, io, scheduled, realtime
        long timeoutMs,
        String retryPolicy,
        Set<String> dependencies,
        String requiredCapabilities,
        long estimatedCost,
        Runnable action
    ) {
        /**
         * Replaces each null with a default so later code never sees null: tick streams
         * dependencies, and WorkerPoolManager switches on executionType, where a null string would
         * throw. priority, timeoutMs and estimatedCost are primitives and need no default.
         */
        public TaskDefinition {
            if (name == null) name = "";
            if (ownerSubsystem == null) ownerSubsystem = "";
            if (namespace == null) namespace = "default";
            if (executionType == null) executionType = "cpu";
            if (retryPolicy == null) retryPolicy = "none";
            if (dependencies == null) dependencies = Set.of();
            if (requiredCapabilities == null) requiredCapabilities = "";
            if (action == null) action = () -> {};
        }
    }

    public TaskScheduler(TaskRegistry registry, WorkerPoolManager workerPool, TaskDispatcher dispatcher,
                         QueueManager queueManager, TaskMonitor monitor, RetryCoordinator retryCoordinator,
                         TaskDiagnostics diagnostics, TaskMetrics metrics) {
        this.registry = registry;
        this.workerPool = workerPool;
        this.dispatcher = dispatcher;
        this.queueManager = queueManager;
        this.monitor = monitor;
        this.retryCoordinator = retryCoordinator;
        this.diagnostics = diagnostics;
        this.metrics = metrics;
        // The static counter is shared by every instance, so each scheduler gets a distinct name;
        // the first is "scheduler-1". Its threads reuse this name.
        this.name = "scheduler-" + schedulerCounter.incrementAndGet();
        // Daemon threads keep the scheduler from holding the JVM open. All fields are assigned
        // before tick is scheduled, which happens after a 100 ms delay and then every 100 ms.
        this.scheduler = Executors.newScheduledThreadPool(2, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });

        // Start scheduler tick
        scheduler.scheduleAtFixedRate(this::tick, 100, 100, TimeUnit.MILLISECONDS);

        log.info("TaskScheduler '{}' started", name);
    }

    /**
     * Submit a task for execution.
     */
    public String submit(TaskDefinition definition) {
        String taskId = UUID.randomUUID().toString();
        // The task is registered before it is enqueued because tick may run at the same moment,
        // and a dequeued id without a registered definition is skipped and never run.
        registry.register(taskId, definition);
        queueManager.enqueue(taskId, definition.priority());
        diagnostics.recordSubmission(taskId);
        metrics.recordSubmission(taskId);
        log.debug("Task submitted: {} [{}]", definition.name(), taskId);
        return taskId;
    }

    /**
     * Cancel a task.
     */
    public boolean cancel(String taskId) {
        boolean result = queueManager.cancel(taskId);
        // Monitor, diagnostics and metrics record a cancellation only when the queue manager
        // reports that it removed the task; otherwise false is returned and nothing is recorded.
        if (result) {
            monitor.markCancelled(taskId);
            diagnostics.recordCancellation(taskId);
            metrics.recordCancellation(taskId);
        }
        return result;
    }

    /**
     * Get current task status.
     */
    public TaskMonitor.TaskStatus getStatus(String taskId) {
        return monitor.getStatus(taskId);
    }

    /**
     * Get the task definition.
     */
    public Optional<TaskDefinition> getDefinition(String taskId) {
        return registry.get(taskId);
    }

    /**
     * Shutdown the scheduler.
     */
    public void shutdown() {
        // The tick executor stops first so no new dispatch starts. Worker pools then get up to 5
        // seconds each to finish before anything still queued is cleared.
        scheduler.shutdown();
        workerPool.shutdown();
        queueManager.clear();
        diagnostics.recordSnapshot("shutdown");
        log.info("TaskScheduler '{}' shut down", name);
    }

    /** Get pending task count. */
    public int pendingCount() { return queueManager.pendingCount(); }

    /** Get active task count. */
    public int activeCount() { return workerPool.activeCount(); }

    /** Get completed task count. */
    public int completedCount() { return monitor.completedCount(); }

    /** Get failed task count. */
    public int failedCount() { return monitor.failedCount(); }

    /** Get diagnostics. */
    public TaskDiagnostics diagnostics() { return diagnostics; }

    /** Get metrics. */
    public TaskMetrics metrics() { return metrics; }

    private void tick() {
        try {
            // Blocked ids are collected here and re-enqueued after the loop, so the same task is
            // not dequeued again and again within one tick while hasReady stays true.
            List<String> held = new ArrayList<>();
            // Check for ready tasks
            while (queueManager.hasReady()) {
                Optional<String> entry = queueManager.dequeue();
                if (entry.isEmpty()) break;

                String taskId = entry.get();
                Optional<TaskDefinition> def = registry.get(taskId);
                // An id with no registered definition is dropped from the queue and never
                // dispatched.
                if (def.isEmpty()) continue;
                // A task waits if any dependency is registered and not yet in a final state. For
                // dependencies {A, B}, where A is COMPLETED and B is RUNNING, the task is held
                // until a later tick.
                if (def.get().dependencies().stream().anyMatch(this::isUnfinished)) {
                    held.add(taskId);
                    continue;
                }

                // Select worker pool
                Optional<ThreadPoolExecutor> pool = workerPool.selectWorker(def.get().executionType());
                if (pool.isEmpty()) {
                    // No worker available, re-queue
                    queueManager.enqueue(taskId, def.get().priority());
                    // The task goes back to the queue and the tick stops, instead of dequeuing and
                    // re-enqueuing it forever. This happens after shutdown, when selectWorker
                    // returns empty.
                    break;
                }

                // Dispatch
                monitor.track(taskId, def.get());
                // The task is tracked before dispatch so its status exists when the future
                // completes. whenComplete runs recordOutcome on both normal and exceptional
                // completion.
                dispatcher.dispatch(taskId, def.get(), pool.get()).whenComplete((v, t) -> recordOutcome(taskId));
            }
            // Held tasks are re-enqueued at their own priority. A task whose definition has
            // disappeared since being held is not re-enqueued.
            for (String taskId : held) {
                registry.get(taskId).ifPresent(d -> queueManager.enqueue(taskId, d.priority()));
            }

            // Check for timeouts
            monitor.checkTimeouts();

        } catch (Exception e) {
            // Exceptions are caught here because scheduleAtFixedRate suppresses all later runs
            // once a run throws, which would stop the scheduler for good.
            log.error(e, "Scheduler tick error");
        }
    }

    /** True when {@code dep} is a registered task that has not yet reached a final state. */
    private boolean isUnfinished(String dep) {
        // An id that is not in the registry is treated as finished, so an unknown dependency never
        // blocks a task.
        if (registry.get(dep).isEmpty()) return false;
        TaskMonitor.TaskStatus status = monitor.getStatus(dep);
        return status != TaskMonitor.TaskStatus.COMPLETED && status != TaskMonitor.TaskStatus.FAILED
            && status != TaskMonitor.TaskStatus.CANCELLED && status != TaskMonitor.TaskStatus.TIMED_OUT;
    }

    /** Records a dispatched task's completion or failure and its execution time in diagnostics and metrics. */
    private void recordOutcome(String taskId) {
        // The outcome comes from the monitor, not from the future. Statuses other than COMPLETED
        // and FAILED, such as CANCELLED or TIMED_OUT, record only the execution time, if the
        // monitor has one.
        TaskMonitor.TaskStatus status = monitor.getStatus(taskId);
        if (status == TaskMonitor.TaskStatus.COMPLETED) {
            diagnostics.recordCompletion(taskId);
            metrics.recordCompletion(taskId);
        } else if (status == TaskMonitor.TaskStatus.FAILED) {
            // A failure with no recorded reason is logged with an empty string.
            diagnostics.recordFailure(taskId, monitor.getFailureReason(taskId).orElse(""));
            metrics.recordFailure(taskId);
        }
        monitor.getExecutionDuration(taskId).ifPresent(d -> {
            diagnostics.recordExecutionTime(taskId, d.toMillis());
            metrics.recordExecutionTime(taskId, d.toMillis());
        });
    }
}
