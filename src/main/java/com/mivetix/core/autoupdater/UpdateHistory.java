/*
 * Keeps an append-only, in-memory log of update outcomes, in the order they were recorded and
 * stamped with the current time. Writers only add entries or clear the whole list. Every query
 * reads from the copy-on-write list, either as a copy or as a filtered snapshot.
 */
package com.mivetix.core.autoupdater;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UpdateHistory tracks all past update operations.
 */
public class UpdateHistory {
    private static final Logger log = LoggerFactory.getLogger(UpdateHistory.class);
    private final CopyOnWriteArrayList<HistoryEntry> history = new CopyOnWriteArrayList<>();

    public void recordUpdate(String version, String channel, boolean success) {
        history.add(new HistoryEntry(version, channel, success, System.currentTimeMillis()));
        log.info("Update recorded: {} ({}) {}", version, channel, success ? "success" : "failure");
    }

    public List<HistoryEntry> getHistory() {
        return List.copyOf(history);
    }

    public HistoryEntry getLastUpdate() {
        // Returns null rather than throwing when nothing has been recorded.
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    public List<HistoryEntry> getUpdatesByChannel(String channel) {
        // A null argument matches no entry that has a channel, since equals is called on each
        // entry's own channel.
        return history.stream().filter(h -> h.channel().equals(channel)).toList();
    }

    public List<HistoryEntry> getFailedUpdates() {
        return history.stream().filter(h -> !h.success()).toList();
    }

    public void clearHistory() {
        history.clear();
        log.info("History cleared");
    }
}
