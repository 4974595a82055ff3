package com.mivetix.core.modcompat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CompatStore {
    private final Map<String, CompatibilityReport> reports = new ConcurrentHashMap<>();
    private final Map<String, ModInfo> detectedMods = new ConcurrentHashMap<>();

    public void addReport(CompatibilityReport report) {
        reports.put(report.reportId(), report);
    }

    public CompatibilityReport getReport(String reportId) {
        return reports.get(reportId);
    }

    public List<CompatibilityReport> getReports() {
        return List.copyOf(reports.values());
    }

    public void addMod(ModInfo mod) {
        detectedMods.put(mod.modId(), mod);
    }

    public void removeMod(String modId) {
        detectedMods.remove(modId);
    }

    public ModInfo getMod(String modId) {
        return detectedMods.get(modId);
    }

    public List<ModInfo> getDetectedMods() {
        return List.copyOf(detectedMods.values());
    }

    public int modCount() {
        return detectedMods.size();
    }

    public void clear() {
        reports.clear();
        detectedMods.clear();
    }
}
