/*
 * Holds compatibility reports keyed by report id, plus the list of detected mods, in concurrent
 * collections that readers and writers can use from several threads. Every list getter returns a
 * copy, so callers can't change the store through it.
 */
package com.mivetix.core.modcompat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompatStore {
    private final Map<String, CompatibilityReport> reports = new ConcurrentHashMap<>();
    /**
     * A list rather than a map by modId, so duplicates and registration order are kept;
     * analyzeCompatibility relies on this to see repeated ids.
     */
    private final List<ModInfo> detectedMods = new CopyOnWriteArrayList<>();

    public void addReport(CompatibilityReport report) {
        // A report with an id already present replaces the stored one.
        reports.put(report.reportId(), report);
    }

    public CompatibilityReport getReport(String reportId) {
        return reports.get(reportId);
    }

    public List<CompatibilityReport> getReports() {
        return List.copyOf(reports.values());
    }

    public void addMod(ModInfo mod) {
        detectedMods.add(mod);
    }

    public void removeMod(String modId) {
        // Removes every entry with that id, including duplicates.
        detectedMods.removeIf(m -> m.modId().equals(modId));
    }

    public ModInfo getMod(String modId) {
        // Returns the earliest registered match, or null if no mod has that id.
        return detectedMods.stream().filter(m -> m.modId().equals(modId)).findFirst().orElse(null);
    }

    public List<ModInfo> getDetectedMods() {
        return List.copyOf(detectedMods);
    }

    public int modCount() {
        return detectedMods.size();
    }

    public void clear() {
        reports.clear();
        detectedMods.clear();
    }
}
