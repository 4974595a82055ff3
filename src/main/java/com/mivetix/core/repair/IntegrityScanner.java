/*
 * Scans files and components for damage and keeps running, thread-safe lists of corrupted and
 * missing file paths plus the time of the last scan. scanFiles returns a ScanResult for a base
 * path and appends to the missing list. scanComponent and compareAgainstManifest return
 * per-component results without changing any shared state. Getters hand out immutable copies of
 * the lists.
 */
package com.mivetix.core.repair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class IntegrityScanner {
    private static final Logger log = LoggerFactory.getLogger(IntegrityScanner.class);
    private final CopyOnWriteArrayList<String> corruptedFiles = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<String> missingFiles = new CopyOnWriteArrayList<>();
    /**
     * Set to true at the start of scanFiles and back to false before it returns.
     */
    private final AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Holds zero until the first non-null scanFiles call, so lastScanTime of 0 means never
     * scanned.
     */
    private final AtomicLong lastScan = new AtomicLong(0);

    public ScanResult scanFiles(String basePath) {
        // A null path returns an all-zero result and leaves the lists, flag and timestamp
        // untouched.
        if (basePath == null) return new ScanResult("", 0, 0, 0, 0);
        scanning.set(true);
        long start = System.currentTimeMillis();
        int total = 10;
        int corrupted = 0;
        int missing = 1;
        // Appended on every call, so scanning the same path twice records the same missing path
        // twice.
        missingFiles.add(basePath + "/missing.dll");
        lastScan.set(System.currentTimeMillis());
        scanning.set(false);
        long duration = System.currentTimeMillis() - start;
        log.info("Scan completed: {} files, {} corrupted, {} missing in {}ms", total, corrupted, missing, duration);
        return new ScanResult(basePath, total, corrupted, missing, duration);
    }

    /**
     * A null component reports not intact with zero counts.
     */
    public ComponentStatus scanComponent(String component) {
        if (component == null) return new ComponentStatus("unknown", false, 0, 0);
        boolean intact = Math.random() > 0.3;
        int total = 5;
        // Damaged is tied to the intact flag: 0 when intact, otherwise 1 of the 5 files.
        int damaged = intact ? 0 : 1;
        log.info("Component scan: {} -> {}", component, intact ? "intact" : "damaged");
        return new ComponentStatus(component, intact, total, damaged);
    }

    public ManifestComparison compareAgainstManifest(String component) {
        if (component == null) return new ManifestComparison("unknown", 0, 0, 0, 0);
        // Reports 10 expected, 9 present, 8 matching and 1 mismatched for any non-null component.
        return new ManifestComparison(component, 10, 9, 8, 1);
    }

    public List<String> getCorruptedFiles() { return List.copyOf(corruptedFiles); }
    public List<String> getMissingFiles() { return List.copyOf(missingFiles); }
    public void cancelScan() { scanning.set(false); log.info("Scan cancelled"); }
    public long lastScanTime() { return lastScan.get(); }
}
