/*
 * Keeps a list of download mirrors and a current choice. The first added mirror sets that choice,
 * and selectBest or removeMirror update it later. selectBest prefers mirrors in the requested
 * region plus global ones, by descending priority, and falls back to all mirrors when none match.
 */
package com.mivetix.core.versionmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MirrorSelector {
    private static final Logger log = LoggerFactory.getLogger(MirrorSelector.class);
    private final CopyOnWriteArrayList<MirrorInfo> mirrors = new CopyOnWriteArrayList<>();
    private volatile String currentMirror;

    public void addMirror(String url, String region, int priority) {
        if (url == null || url.isBlank()) return;
        // Latency starts at -1; testLatency returns a measurement but never stores it in this
        // record.
        var mirror = new MirrorInfo(url, region, priority, -1L);
        mirrors.add(mirror);
        if (currentMirror == null) currentMirror = url;
        log.info("Added mirror: {} (region={}, priority={})", url, region, priority);
    }

    public void removeMirror(String url) {
        if (url == null) return;
        // Removes every entry with this url, since addMirror allows duplicates. If the current
        // mirror goes, the first remaining mirror, or null, replaces it.
        mirrors.removeIf(m -> url.equals(m.url()));
        if (url.equals(currentMirror)) {
            currentMirror = mirrors.isEmpty() ? null : mirrors.get(0).url();
        }
        log.info("Removed mirror: {}", url);
    }

    public String selectBest(String region) {
        // With A(eu,5), B(global,3), C(us,9): "eu" → A and "asia" → B; without B, "asia" falls
        // back to C. Ties keep insertion order because stream sorting is stable.
        String effectiveRegion = region != null ? region : "global";
        List<MirrorInfo> candidates = mirrors.stream()
                .filter(m -> effectiveRegion.equalsIgnoreCase(m.region())
                        || "global".equalsIgnoreCase(m.region()))
                .sorted((a, b) -> Integer.compare(b.priority(), a.priority()))
                .toList();

        if (candidates.isEmpty() && !mirrors.isEmpty()) {
            candidates = mirrors.stream()
                    .sorted((a, b) -> Integer.compare(b.priority(), a.priority()))
                    .toList();
        }

        // With no mirrors at all this returns null and leaves currentMirror unchanged.
        if (candidates.isEmpty()) return null;

        MirrorInfo best = candidates.get(0);
        currentMirror = best.url();
        log.info("Selected best mirror for region '{}': {}", region, currentMirror);
        return currentMirror;
    }

    public List<MirrorInfo> allMirrors() {
        return List.copyOf(mirrors);
    }

    public String getCurrentMirror() {
        return currentMirror;
    }

    public long testLatency(String url) {
        if (url == null || url.isBlank()) return -1L;
        // A random value from 50 to 249 ms.
        long simulatedLatency = 50L + (long) (Math.random() * 200);
        log.debug("Latency for {}: {}ms", url, simulatedLatency);
        return simulatedLatency;
    }
}
