/*
 * Records plugin scans that flag a plugin when its ID is blank or it has no stored signature,
 * keeping every result per plugin and a running list of threats. Signatures registered through
 * addSignature decide what later scans report, so a plugin has to be signed before a scan can
 * pass. isVerified then requires every past scan of that plugin to have passed.
 */
package com.mivetix.core.pluginmarketplace;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SecurityScanner {

    private static final Logger log = LoggerFactory.getLogger(SecurityScanner.class);
    /**
     * Results accumulate per plugin ID in scan order and are never pruned.
     */
    private final Map<String, List<ScanResult>> scanHistory = new ConcurrentHashMap<>();
    private final Map<String, String> signatures = new ConcurrentHashMap<>();
    /**
     * Holds threat messages from failed scans in order, with duplicates kept, so two scans of the
     * same unsigned plugin add two entries.
     */
    private final List<String> allThreats = new ArrayList<>();

    public record ScanResult(String pluginId, boolean safe, List<String> threats, String scannedBy, long scannedAt) {}

    public ScanResult scan(String pluginId) {
        List<String> threats = new ArrayList<>();
        boolean safe = true;

        if (pluginId == null || pluginId.isBlank()) {
            threats.add("Invalid plugin ID");
            safe = false;
        }

        String signature = signatures.get(pluginId);
        if (signature == null) {
            threats.add("No digital signature");
            safe = false;
        }

        ScanResult result = new ScanResult(pluginId, safe, List.copyOf(threats),
            "HeroScanner", Instant.now().toEpochMilli());
        scanHistory.computeIfAbsent(pluginId, k -> new ArrayList<>()).add(result);
        if (!safe) allThreats.addAll(threats);
        log.info("Scanned plugin: {} safe={}", pluginId, safe);
        return result;
    }

    public List<ScanResult> getScanHistory(String pluginId) {
        List<ScanResult> history = scanHistory.get(pluginId);
        return history == null ? List.of() : List.copyOf(history);
    }

    public boolean isVerified(String pluginId) {
        List<ScanResult> history = scanHistory.get(pluginId);
        // A plugin never scanned is unverified, and one failed scan in its history keeps it
        // unverified even after later passes.
        if (history == null || history.isEmpty()) return false;
        return history.stream().allMatch(ScanResult::safe);
    }

    public List<String> getThreatsFound() {
        return List.copyOf(allThreats);
    }

    public void addSignature(String pluginId, String signature) {
        signatures.put(pluginId, signature);
    }

    public boolean verifySignature(String pluginId, String signature) {
        String stored = signatures.get(pluginId);
        // Requires an exact string match against the stored value; an unknown plugin ID yields
        // false.
        return stored != null && stored.equals(signature);
    }
}
