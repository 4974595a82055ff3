/*
 * Records exports per project. Each export builds an output path from the project, target and
 * format, appends a result to the project's history and counts it in the shared diagnostics.
 * History reads return copies, and lastExportTime reports the timestamp of the most recently
 * appended result.
 */
package com.mivetix.core.resourcepackstudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ExportManager {

    private static final Logger log = LoggerFactory.getLogger(ExportManager.class);

    private final Map<String, List<ExportResult>> exportHistory = new ConcurrentHashMap<>();
    private final Set<String> activeExports = ConcurrentHashMap.newKeySet();
    private final StudioDiagnostics diagnostics;

    public ExportManager(StudioDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public record ExportResult(String projectId, String target, String format,
                               boolean success, String path, long timestamp) {}

    public ExportResult export(String projectId, String target, String format) {
        // Nothing is written to disk here; the path is composed from the arguments, e.g. ("p1",
        // "pack", "zip") gives "exports/p1/pack.zip".
        String path = "exports/" + projectId + "/" + target + "." + format;
        // The result is always marked successful and stamped with the current time.
        ExportResult result = new ExportResult(projectId, target, format, true, path, System.currentTimeMillis());
        exportHistory.computeIfAbsent(projectId, k -> new ArrayList<>()).add(result);
        activeExports.add(projectId);
        diagnostics.recordExport();
        log.info("Export completed for {}: {} ({})", projectId, target, format);
        return result;
    }

    public List<String> validate(String projectId) {
        List<String> errors = new ArrayList<>();
        log.info("Validating project {}", projectId);
        return errors;
    }

    public List<ExportResult> getExportHistory(String projectId) {
        List<ExportResult> history = exportHistory.get(projectId);
        // The copy keeps callers from changing the stored history, and a project with no exports
        // gets an empty list.
        return history != null ? List.copyOf(history) : List.of();
    }

    public void cancelExport(String projectId) {
        activeExports.remove(projectId);
        log.info("Export cancelled: {}", projectId);
    }

    public long lastExportTime(String projectId) {
        List<ExportResult> history = exportHistory.get(projectId);
        // Zero stands for a project that has never been exported.
        if (history == null || history.isEmpty()) return 0;
        return history.getLast().timestamp();
    }
}
