/*
 * Tracks the latest update entry per mod in updates and an append-only list of every entry in
 * history. checkForUpdate and applyUpdate both write the latest entry and append it to history.
 * rollback only points the latest entry back at the second-to-last history item and appends
 * nothing. Each history write replaces the stored list with an immutable copy inside compute.
 */
package com.mivetix.core.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

public class UpdateManager {
    private static final Logger log = LoggerFactory.getLogger(UpdateManager.class);
    private final ConcurrentMap<String, UpdateInfo> updates = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, List<UpdateInfo>> history = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, String> skippedVersions = new ConcurrentHashMap<>();

    public UpdateInfo checkForUpdate(String modId) {
        // Used when the caller has no current version, as ModManager does for unregistered ids.
        return checkForUpdate(modId, "1.0.0");
    }

    public UpdateInfo checkForUpdate(String modId, String currentVersion) {
        var info = new UpdateInfo(modId, currentVersion, "1.1.0", true, System.currentTimeMillis());
        // Replaces any earlier latest entry, so a later applyUpdate acts on this check.
        updates.put(modId, info);
        history.compute(modId, (k, v) -> {
            var list = (v == null) ? new ArrayList<UpdateInfo>() : new ArrayList<>(v);
            list.add(info);
            return List.copyOf(list);
        });
        log.info("Checked for update: {}", modId);
        return info;
    }

    /**
     * Returns only the latest entry per mod, not the history, in unspecified order.
     */
    public List<UpdateInfo> checkAll() {
        return List.copyOf(updates.values());
    }

    public List<UpdateInfo> getAvailableUpdates() {
        return updates.values().stream()
            .filter(UpdateInfo::available)
            .collect(Collectors.toUnmodifiableList());
    }

    public boolean applyUpdate(String modId) {
        var info = updates.get(modId);
        if (info != null && info.available()) {
            // For example, an entry with latest "1.1.0" becomes current "1.1.0", latest "1.1.0"
            // and available false. A second applyUpdate then returns false until another check is
            // made.
            var newInfo = new UpdateInfo(modId, info.latestVersion(), info.latestVersion(), false, System.currentTimeMillis());
            updates.put(modId, newInfo);
            history.compute(modId, (k, v) -> {
                var list = (v == null) ? new ArrayList<UpdateInfo>() : new ArrayList<>(v);
                list.add(newInfo);
                return List.copyOf(list);
            });
            log.info("Applied update for: {}", modId);
            return true;
        }
        return false;
    }

    public boolean rollback(String modId) {
        var hist = history.getOrDefault(modId, List.of());
        // With history [check, apply], the latest entry goes back to the check entry, whose
        // available flag is true, so applyUpdate can run again. Both history items remain, so
        // repeating the rollback with no new writes lands on the same entry.
        if (hist.size() >= 2) {
            var prev = hist.get(hist.size() - 2);
            updates.put(modId, prev);
            log.info("Rolled back update for: {}", modId);
            return true;
        }
        return false;
    }

    public List<UpdateInfo> updateHistory(String modId) {
        return history.getOrDefault(modId, List.of());
    }

    public void skipVersion(String modId, String version) {
        // Holds a single skipped version per mod, and a later call replaces it.
        skippedVersions.put(modId, version);
        log.info("Skipped version {} for {}", version, modId);
    }
}
