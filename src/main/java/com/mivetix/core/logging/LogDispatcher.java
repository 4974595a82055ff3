/*
 * Moves entries from the buffer to the sinks on one daemon worker thread. Callers hand entries to
 * dispatch, which only enqueues; the worker drains batches, writes each to every sink, and records
 * counts and timing. stop or an interrupt ends the loop, and any remaining entries are then
 * written directly.
 */
package com.mivetix.core.logging;

import com.mivetix.common.log.Logger;

import java.util.List;

public class LogDispatcher {
    private static final Logger log = com.mivetix.common.log.LoggerFactory.getLogger(LogDispatcher.class);

    private final LogBuffer buffer;
    private final SinkManager sinkManager;
    private final LogDiagnostics diagnostics;
    private volatile boolean running;

    public LogDispatcher(LogBuffer buffer, SinkManager sinkManager, LogDiagnostics diagnostics) {
        this.buffer = buffer;
        this.sinkManager = sinkManager;
        this.diagnostics = diagnostics;
    }

    /**
     * Synchronized with the running check so repeated calls start one worker only; daemon status
     * keeps the thread from holding the JVM open.
     */
    public synchronized void start() {
        if (running) return;
        running = true;
        Thread worker = new Thread(this::processLoop, "log-dispatcher");
        worker.setDaemon(true);
        worker.start();
        log.info("LogDispatcher started");
    }

    public void dispatch(LogEntry entry) {
        // A rejected offer is counted as a drop; nothing is retried.
        if (!buffer.offer(entry)) {
            diagnostics.incrementDropped();
        }
    }

    public void stop() {
        // Clearing the flag lets the worker exit its loop; the caller then drains whatever is left
        // on its own thread.
        running = false;
        flush();
    }

    public void flush() {
        // Entries written here are not counted as dispatched or timed.
        List<LogEntry> entries = buffer.drainAll();
        for (LogEntry entry : entries) {
            sinkManager.dispatch(entry);
        }
    }

    private void processLoop() {
        while (running) {
            try {
                // At most 100 entries per pass, so one pass cannot grow without bound.
                List<LogEntry> entries = buffer.drainBatch(100);
                if (!entries.isEmpty()) {
                    long start = System.nanoTime();
                    for (LogEntry entry : entries) {
                        sinkManager.dispatch(entry);
                        diagnostics.incrementDispatched();
                    }
                    long elapsed = System.nanoTime() - start;
                    diagnostics.recordDispatchTime(elapsed);
                } else {
                    // Waits 10 ms when the buffer is empty instead of polling hot.
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag before leaving the loop.
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                // Any other failure is logged by message and the loop keeps running.
                log.error("LogDispatcher error: {}", e.getMessage());
            }
        }
        flush();
    }

    public boolean isRunning() { return running; }
}
