/*
 * Keeps per-hero sync bookkeeping for preference and cosmetic updates. Each sync call stamps a
 * last-sync time, sets a syncing flag and then clears it, and counts the sync in
 * AccountDiagnostics; only syncPreference also writes through to PreferenceManager. Three
 * concurrent maps keyed by hero id hold the shared state, and getSyncStatus reads all three to
 * derive a status string. Every sync method drops the hero's pending-change list before it
 * returns.
 */
package com.mivetix.core.accounts;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages synchronization of HERO-scoped preferences and cosmetics.
 */
public class SyncManager {
    private static final Logger log = LoggerFactory.getLogger(SyncManager.class);

    public record SyncStatus(String heroId, boolean syncing, long lastSync, int pendingChanges, String status) {}

    /**
     * Epoch millis of the most recent sync per hero; a hero with no entry reads as 0.
     */
    private final Map<String, Long> lastSyncTimes = new ConcurrentHashMap<>();
    /**
     * Change labels per hero, of the form "preference:<key>" or "cosmetic:<id>".
     */
    private final Map<String, List<String>> pendingChangesMap = new ConcurrentHashMap<>();
    private final Map<String, Boolean> syncingStatus = new ConcurrentHashMap<>();
    private final PreferenceManager preferenceManager;
    private final AccountDiagnostics diagnostics;

    public SyncManager(PreferenceManager preferenceManager, AccountDiagnostics diagnostics) {
        this.preferenceManager = preferenceManager;
        this.diagnostics = diagnostics;
    }

    /**
     * Returns false with no state touched when heroId or key is null; a null value is still passed
     * on to setPreference.
     */
    public boolean syncPreference(String heroId, String key, String value) {
        if (heroId == null || key == null) return false;
        preferenceManager.setPreference(heroId, key, value);
        lastSyncTimes.put(heroId, Instant.now().toEpochMilli());
        syncingStatus.put(heroId, true);
        // computeIfAbsent creates the list on a hero's first change; the whole entry is then
        // removed, not emptied.
        pendingChangesMap.computeIfAbsent(heroId, k -> new ArrayList<>()).add("preference:" + key);
        // Simulate successful sync
        pendingChangesMap.remove(heroId);
        syncingStatus.put(heroId, false);
        diagnostics.recordSync();
        log.info("Synced preference {} for hero {}", key, heroId);
        return true;
    }

    /**
     * An empty cosmeticIds list still stamps the time, records a sync and logs a count of 0.
     */
    public boolean syncCosmetics(String heroId, List<String> cosmeticIds) {
        if (heroId == null || cosmeticIds == null) return false;
        lastSyncTimes.put(heroId, Instant.now().toEpochMilli());
        syncingStatus.put(heroId, true);
        for (String cosmeticId : cosmeticIds) {
            pendingChangesMap.computeIfAbsent(heroId, k -> new ArrayList<>()).add("cosmetic:" + cosmeticId);
        }
        // Simulate successful sync
        pendingChangesMap.remove(heroId);
        syncingStatus.put(heroId, false);
        diagnostics.recordSync();
        log.info("Synced {} cosmetics for hero {}", cosmeticIds.size(), heroId);
        return true;
    }

    /**
     * SYNCING outranks PENDING, which outranks SYNCED; an unknown hero gives lastSync 0, not
     * syncing, 0 pending, so "SYNCED". A null heroId makes the ConcurrentHashMap lookups throw
     * NullPointerException.
     */
    public SyncStatus getSyncStatus(String heroId) {
        long lastSync = lastSyncTimes.getOrDefault(heroId, 0L);
        boolean syncing = syncingStatus.getOrDefault(heroId, false);
        int pending = pendingChanges(heroId).size();
        String status = syncing ? "SYNCING" : pending > 0 ? "PENDING" : "SYNCED";
        return new SyncStatus(heroId, syncing, lastSync, pending, status);
    }

    /**
     * Unlike the other sync methods, this one does not call PreferenceManager; it only stamps the
     * time and drops pending changes.
     */
    public boolean requestFullSync(String heroId) {
        if (heroId == null) return false;
        lastSyncTimes.put(heroId, Instant.now().toEpochMilli());
        syncingStatus.put(heroId, true);
        // Simulate full sync
        pendingChangesMap.remove(heroId);
        syncingStatus.put(heroId, false);
        diagnostics.recordSync();
        log.info("Full sync requested for hero {}", heroId);
        return true;
    }

    public long lastSyncTime(String heroId) {
        return lastSyncTimes.getOrDefault(heroId, 0L);
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change the stored list.
     */
    public List<String> pendingChanges(String heroId) {
        List<String> changes = pendingChangesMap.get(heroId);
        return changes == null ? List.of() : List.copyOf(changes);
    }
}
