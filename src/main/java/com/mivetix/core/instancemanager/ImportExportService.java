/*
 * Builds export records and import results from ids and file paths, and accepts only paths ending
 * in ".zip" or ".mrpack" on import. Successful exports are appended to a thread-safe history,
 * which getExportHistory returns as a snapshot. Failed exports and all imports leave the history
 * unchanged.
 */
package com.mivetix.core.instancemanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ImportExportService {
    private static final Logger log = LoggerFactory.getLogger(ImportExportService.class);

    private final CopyOnWriteArrayList<ExportResult> exportHistory = new CopyOnWriteArrayList<>();

    public ExportResult exportInstance(String instanceId, String format) {
        if (instanceId == null || format == null) {
            return new ExportResult(false, instanceId, null, 0);
        }
        // The path joins id and format directly, so id "abc" with format "zip" gives
        // "exports/abc.zip".
        String filePath = "exports/" + instanceId + "." + format;
        // The product 536,870,912 fits in an int, so it cannot overflow before it is widened to
        // long.
        long size = 512 * 1024 * 1024; // 512 MB placeholder
        ExportResult result = new ExportResult(true, instanceId, filePath, size);
        exportHistory.add(result);
        log.info("Exported instance {} to {} ({} bytes)", instanceId, filePath, size);
        return result;
    }

    public ImportResult importInstance(String filePath) {
        if (filePath == null || filePath.isBlank()) {
            return new ImportResult(false, null, "Invalid file path");
        }
        // The suffix check is case-sensitive, so "pack.ZIP" is rejected.
        if (!filePath.endsWith(".zip") && !filePath.endsWith(".mrpack")) {
            return new ImportResult(false, null, "Unsupported format: " + filePath);
        }
        // The new id is built from the current clock in milliseconds.
        String instanceId = "imported-" + System.currentTimeMillis();
        log.info("Imported instance from {}", filePath);
        return new ImportResult(true, instanceId, "Import successful from " + filePath);
    }

    public List<ExportResult> getExportHistory() {
        // Returns an immutable copy, so later exports do not appear in a list already handed out.
        return List.copyOf(exportHistory);
    }

    public boolean validateExport(String filePath) {
        if (filePath == null || filePath.isBlank()) return false;
        return filePath.endsWith(".zip") || filePath.endsWith(".mrpack");
    }
}
