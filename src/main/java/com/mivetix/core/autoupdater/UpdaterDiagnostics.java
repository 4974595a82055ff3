/*
 * Counts update-checker activity (checks, update attempts split by outcome, rollbacks, errors and
 * per-channel updates) in lock-free atomic counters, and assembles them into an UpdaterReport.
 * Each recordX method bumps only its own counters. recordUpdate and recordUpdateByChannel are
 * independent, so callers that want both totals and per-channel figures must call both. The report
 * reads each counter separately, so under concurrent recording its numbers can come from slightly
 * different moments.
 */
package com.mivetix.core.autoupdater;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class UpdaterDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(UpdaterDiagnostics.class);

    private final AtomicLong totalChecks = new AtomicLong();
    private final AtomicLong totalUpdates = new AtomicLong();
    private final AtomicLong successfulUpdates = new AtomicLong();
    private final AtomicLong failedUpdates = new AtomicLong();
    private final AtomicLong totalRollbacks = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    /**
     * Per-channel update counts. Keys are created lazily on the first update for a channel, so a
     * channel with no updates is absent rather than mapped to zero.
     */
    private final ConcurrentHashMap<String, AtomicLong> updatesByChannel = new ConcurrentHashMap<>();
    /**
     * Every formatted error message, kept in arrival order and never trimmed. Only the report caps
     * how many are exposed.
     */
    private final ConcurrentLinkedQueue<String> errors = new ConcurrentLinkedQueue<>();

    public void recordCheck() {
        totalChecks.incrementAndGet();
    }

    /**
     * Bumps the total plus exactly one outcome counter, so successfulUpdates + failedUpdates
     * equals totalUpdates once concurrent calls have finished.
     */
    public void recordUpdate(boolean success) {
        totalUpdates.incrementAndGet();
        if (success) successfulUpdates.incrementAndGet();
        else failedUpdates.incrementAndGet();
    }

    public void recordRollback() {
        totalRollbacks.incrementAndGet();
    }

    /**
     * Stores the message as "[source] message" in the queue, counts it and also logs it at error
     * level. A call with source "sync" and message "timeout" stores "[sync] timeout".
     */
    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        errors.add("[" + source + "] " + message);
        log.error("Updater error from {}: {}", source, message);
    }

    /**
     * computeIfAbsent makes creating the counter atomic, so two threads seeing a new channel at
     * once share one AtomicLong and neither increment is lost.
     */
    public void recordUpdateByChannel(String channel) {
        updatesByChannel.computeIfAbsent(channel, k -> new AtomicLong(0)).incrementAndGet();
    }

    public long totalChecks() { return totalChecks.get(); }
    public long totalUpdates() { return totalUpdates.get(); }
    public long successfulUpdates() { return successfulUpdates.get(); }
    public long failedUpdates() { return failedUpdates.get(); }
    public long totalRollbacks() { return totalRollbacks.get(); }
    public long errorCount() { return errorCount.get(); }

    /**
     * Returns a point-in-time copy with plain Long values. Later recording does not change it, and
     * edits to it do not reach the live counters.
     */
    public Map<String, Long> updatesByChannel() {
        Map<String, Long> result = new ConcurrentHashMap<>();
        updatesByChannel.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }

    public UpdaterReport generateReport() {
        // Copies the queue first, then keeps the first ten entries in insertion order. With 15
        // recorded errors, entries one to ten are reported and the last five are left out.
        List<String> recentErrors = List.copyOf(errors).stream()
                .limit(10)
                .toList();
        return new UpdaterReport(
                totalChecks.get(), totalUpdates.get(), successfulUpdates.get(),
                failedUpdates.get(), totalRollbacks.get(), errorCount.get(),
                updatesByChannel(), recentErrors
        );
    }
}
