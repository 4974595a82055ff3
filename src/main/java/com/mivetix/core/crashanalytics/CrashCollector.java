package com.mivetix.core.crashanalytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class CrashCollector {

    private final Map<String, CrashReport> collected = new ConcurrentHashMap<>();
    private final AtomicLong totalCollected = new AtomicLong(0);
    private final List<String> pendingUploads = new CopyOnWriteArrayList<>();

    /**
     * Collect a crash report. Does not duplicate if crashId already exists.
     *
     * @param report the crash report
     * @return true if newly collected, false otherwise
     */
    public boolean collect(CrashReport report) {
        if (report == null || report.crashId() == null) {
            return false;
        }
        if (collected.containsKey(report.crashId())) {
            return false;
        }
        collected.put(report.crashId(), report);
        totalCollected.incrementAndGet();
        pendingUploads.add(report.crashId());
        return true;
    }

    /**
     * Get the list of pending upload crash IDs.
     *
     * @return list of pending crash IDs
     */
    public List<String> getPendingUploads() {
        return List.copyOf(pendingUploads);
    }

    /**
     * Get the total number of collected crashes.
     *
     * @return total count
     */
    public long getTotalCollected() {
        return totalCollected.get();
    }

    /**
     * Get a crash report by ID.
     *
     * @param crashId crash identifier
     * @return crash report or null
     */
    public CrashReport getCrash(String crashId) {
        if (crashId == null) {
            return null;
        }
        return collected.get(crashId);
    }

    /**
     * Mark a crash as uploaded and remove from pending list.
     *
     * @param crashId crash identifier
     */
    public void markUploaded(String crashId) {
        pendingUploads.remove(crashId);
    }

    /**
     * Clear all collected data.
     */
    public void clear() {
        collected.clear();
        totalCollected.set(0);
        pendingUploads.clear();
    }
}
