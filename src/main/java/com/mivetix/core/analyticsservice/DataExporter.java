/*
 * Creates export records for query strings in JSON or CSV form and can re-run an export on a fixed
 * schedule. Each export gets a random UUID and an entry in the shared exports map. Later calls
 * overwrite that entry as the status moves from scheduled to completed or cancelled. The immediate
 * exports return a small JSON or CSV document carrying the new export id. Scheduled tasks run on
 * one background thread owned by this instance until cancelExport or shutdown stops them.
 */
package com.mivetix.core.analyticsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DataExporter {
    private static final Logger log = LoggerFactory.getLogger(DataExporter.class);

    /**
     * Holds the latest record per export id. Entries are replaced but never removed, so the
     * history holds one entry for every export ever created.
     */
    private final Map<String, ExportRecord> exports = new ConcurrentHashMap<>();
    /**
     * A single thread runs every scheduled export, so a slow run delays the others; the executor
     * stays alive until shutdown is called.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Futures of active scheduled exports, keyed by the same id as exports, so that cancelExport
     * can stop them.
     */
    private final Map<String, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();

    /**
     * A null query returns an empty JSON array and creates no record; otherwise the record is
     * stored as completed at once.
     */
    public String exportToJson(String query) {
        if (query == null) {
            return "[]";
        }
        String id = UUID.randomUUID().toString();
        long now = Instant.now().toEpochMilli();
        ExportRecord record = new ExportRecord(id, query, "json", "completed", now);
        exports.put(id, record);
        log.info("Exported query {} to JSON as {}", query, id);
        // The query is escaped so that quotes or backslashes cannot end the string early; for
        // example, a"b becomes a\"b.
        return "{\"exportId\":\"" + id + "\",\"query\":\"" + escapeJson(query) + "\",\"data\":[]}";
    }

    /**
     * A null query yields an empty string and no record. Otherwise the output is a header row plus
     * one data row.
     */
    public String exportToCsv(String query) {
        if (query == null) {
            return "";
        }
        String id = UUID.randomUUID().toString();
        long now = Instant.now().toEpochMilli();
        ExportRecord record = new ExportRecord(id, query, "csv", "completed", now);
        exports.put(id, record);
        log.info("Exported query {} to CSV as {}", query, id);
        // escapeCsv wraps a query such as a,b as "a,b", so it stays a single field.
        return "exportId,query,status\n" + id + "," + escapeCsv(query) + ",completed";
    }

    /**
     * A null query or format is ignored without notice. The format is stored as given and is not
     * checked against json or csv.
     */
    public void scheduleExport(String query, String format, long intervalMs) {
        if (query == null || format == null) {
            return;
        }
        String id = UUID.randomUUID().toString();
        long now = Instant.now().toEpochMilli();
        ExportRecord record = new ExportRecord(id, query, format, "scheduled", now);
        exports.put(id, record);
        // The first run starts with no delay, and later runs follow every intervalMs. intervalMs
        // must be greater than zero, or scheduleAtFixedRate throws IllegalArgumentException.
        scheduled.put(id, scheduler.scheduleAtFixedRate(() -> {
            log.info("Running scheduled export {} for query {}", id, query);
            // Each run replaces the record with a completed one whose createdAt is the run time,
            // so the history shows only the latest run.
            ExportRecord completed = new ExportRecord(id, query, format, "completed", Instant.now().toEpochMilli());
            exports.put(id, completed);
        }, 0, intervalMs, TimeUnit.MILLISECONDS));
        log.info("Scheduled export {} for query {} format {} interval {}ms", id, query, format, intervalMs);
    }

    public List<ExportRecord> getExportHistory() {
        return List.copyOf(exports.values());
    }

    public void cancelExport(String exportId) {
        if (exportId == null) {
            return;
        }
        ScheduledFuture<?> task = scheduled.remove(exportId);
        // cancel(false) does not interrupt a run that is already in progress.
        if (task != null) task.cancel(false);
        ExportRecord record = exports.get(exportId);
        if (record != null) {
            // The cancelled record keeps its original creation time. Any known id is updated, so
            // an immediate export can be marked cancelled too.
            ExportRecord updated = new ExportRecord(record.id(), record.query(), record.format(), "cancelled", record.createdAt());
            exports.put(exportId, updated);
            log.info("Cancelled export {}", exportId);
        }
    }

    public void shutdown() {
        // Interrupts running tasks and stops the scheduler. Records keep their last status, and
        // the executor rejects any later scheduleExport call with RejectedExecutionException.
        scheduler.shutdownNow();
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // Quotes a CSV field when it contains separators, quotes or line breaks
    private static String escapeCsv(String value) {
        if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            // Embedded quotes are doubled, so say "hi" becomes "say ""hi""".
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
