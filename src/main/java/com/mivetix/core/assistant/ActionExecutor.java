/*
 * Runs named actions asynchronously by looking up the handler registered for an action type and
 * invoking it on a private pool of daemon threads. Callers register handlers first, then call
 * execute or executeAll and read the success flag, error text and timing from each ActionResult.
 * Exceptions thrown by a handler become unsuccessful results instead of failed futures. shutdown
 * stops the pool.
 */
package com.mivetix.core.assistant;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ActionExecutor {
    private static final Logger log = LoggerFactory.getLogger(ActionExecutor.class);

    /**
     * Keyed by action type; registering the same type again replaces the earlier handler.
     */
    private final Map<String, ActionHandler> handlers = new ConcurrentHashMap<>();
    /**
     * The cached pool creates a thread per concurrent action and reuses idle ones, and daemon
     * threads keep the pool from holding the JVM open.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "action-executor");
        t.setDaemon(true);
        return t;
    });

    public void registerHandler(String actionType, ActionHandler handler) {
        handlers.put(actionType, handler);
    }

    public boolean unregisterHandler(String actionType) {
        return handlers.remove(actionType) != null;
    }

    public CompletableFuture<ActionResult> execute(String actionType, java.util.Map<String, String> params) {
        ActionHandler handler = handlers.get(actionType);
        if (handler == null) {
            log.warn("No handler registered for action type: {}", actionType);
            // Unknown types complete at once without using the pool, with -1 as the duration since
            // nothing ran.
            return CompletableFuture.completedFuture(new ActionResult(false, actionType, "No handler registered", -1));
        }
        return CompletableFuture.supplyAsync(() -> {
            // Timing covers only the handler call, not the time spent waiting for a pool thread.
            long start = System.currentTimeMillis();
            try {
                handler.execute(params);
                long duration = System.currentTimeMillis() - start;
                log.debug("Action executed: {} ({}ms)", actionType, duration);
                return new ActionResult(true, actionType, null, duration);
            } catch (Exception e) {
                long duration = System.currentTimeMillis() - start;
                log.error(e, "Action failed: {}", actionType);
                // The error text is the exception's message, which may be null.
                return new ActionResult(false, actionType, e.getMessage(), duration);
            }
        }, executor);
    }

    public CompletableFuture<List<ActionResult>> executeAll(List<ActionRequest> requests) {
        List<CompletableFuture<ActionResult>> futures = requests.stream()
            .map(req -> execute(req.actionType(), req.params()))
            .toList();
        // allOf completes once every future is done, so each join returns without blocking and the
        // results keep the order of the requests.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
            .thenApply(v -> futures.stream().map(CompletableFuture::join).toList());
    }

    public boolean hasHandler(String actionType) {
        return handlers.containsKey(actionType);
    }

    public Set<String> getRegisteredActionTypes() {
        return Set.copyOf(handlers.keySet());
    }

    public int handlerCount() {
        return handlers.size();
    }

    public void shutdown() {
        executor.shutdown();
        try {
            // Waits up to five seconds for running actions before interrupting them.
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Restores the interrupt flag so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    @FunctionalInterface
    public interface ActionHandler {
        void execute(java.util.Map<String, String> params) throws Exception;
    }

    public record ActionRequest(String actionType, java.util.Map<String, String> params) {}
    public record ActionResult(boolean success, String actionType, String error, long durationMs) {}
}
