/*
 * Runs one task definition on a caller-supplied pool, reporting each stage to TaskMonitor and
 * handing failures to RetryCoordinator. dispatch first asks DependencyAnalyzer whether the task
 * may run; if not, it marks the task failed and returns an already failed future. Otherwise it
 * marks the task running, and the worker records the start, runs the action, marks completion or
 * failure, and always records the end time.
 */
package com.mivetix.core.scheduler;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Dispatches tasks for execution.
 * Runs tasks on the given worker pool and handles dependency checks and retries.
 */
public class TaskDispatcher {

    private static final Logger log = LoggerFactory.getLogger(TaskDispatcher.class);

    private final DependencyAnalyzer dependencyAnalyzer;
    private final TaskMonitor monitor;
    private final RetryCoordinator retryCoordinator;

    public TaskDispatcher(DependencyAnalyzer dependencyAnalyzer,
                          TaskMonitor monitor,
                          RetryCoordinator retryCoordinator) {
        this.dependencyAnalyzer = dependencyAnalyzer;
        this.monitor = monitor;
        this.retryCoordinator = retryCoordinator;
    }

    /**
     * Dispatches a task to the given worker pool.
     */
    public CompletableFuture<Void> dispatch(String taskId,
                                             TaskScheduler.TaskDefinition definition,
                                             ThreadPoolExecutor worker) {
        // Check dependencies
        if (!dependencyAnalyzer.areDependenciesSatisfied(taskId, definition.dependencies())) {
            log.warn("Dependencies not satisfied for task: {}", taskId);
            monitor.markFailed(taskId, "dependency_not_satisfied");
            return CompletableFuture.failedFuture(
                new IllegalStateException("Dependencies not satisfied"));
        }

        // Mark as running
        monitor.markRunning(taskId);

        // Exceptions from the action are caught inside the lambda, so the returned future
        // completes normally even when the task fails; only an Error completes it exceptionally.
        return CompletableFuture.runAsync(() -> {
            try {
                monitor.recordStart(taskId);
                definition.action().run();
                monitor.markCompleted(taskId);
                log.debug("Task completed: {}", taskId);
            } catch (Exception e) {
                log.error(e, "Task failed: {}", taskId);
                monitor.markFailed(taskId, e.getMessage());

                // Check retry
                if (retryCoordinator.shouldRetry(taskId, definition.retryPolicy())) {
                    // Passing this lets the coordinator call retry later, which reruns the whole
                    // dispatch, dependency check included, under the same task id.
                    retryCoordinator.scheduleRetry(taskId, definition, this);
                }
            } finally {
                monitor.recordEnd(taskId);
            }
        }, worker);
    }

    /**
     * Dispatches a retry task.
     */
    public void retry(String taskId,
                      TaskScheduler.TaskDefinition definition,
                      ThreadPoolExecutor worker) {
        // The future from dispatch is discarded, so a retry's outcome is visible only through the
        // monitor.
        dispatch(taskId, definition, worker);
    }
}
