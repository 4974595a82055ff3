/*
 * Keeps crash reports in memory and writes them to, or reads them back from, plain text files.
 * submit appends to the in-memory list and updates the last crash; saveLocal writes a sectioned
 * text file whose name starts with "crash-"; localReports scans a directory for such files and
 * rebuilds reports from the header fields and the stack trace section. Rebuilt reports carry only
 * part of the original data, as the system info and log tail are not read back. File errors are
 * logged and swallowed, so none of the methods throws for I/O failures.
 */
package com.mivetix.core.crash;

import com.mivetix.api.crash.CrashReport;
import com.mivetix.api.crash.CrashReporter;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashReporterImpl implements CrashReporter {

    private static final Logger log = LoggerFactory.getLogger(CrashReporterImpl.class);
    /**
     * CopyOnWriteArrayList lets readers iterate while submit appends, at the cost of copying the
     * list on each add.
     */
    private final List<CrashReport> reports = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the most recent submission is visible to other threads without locking.
     */
    private volatile CrashReport lastCrash;
    private volatile boolean autoReport;

    @Override
    public void submit(CrashReport report) {
        reports.add(report);
        lastCrash = report;
        // If the exception has no message the log shows null; a report whose exception is null
        // would throw here, after it has already been stored.
        log.error("Crash reported: {} - {}", report.id(), report.exception().getMessage());
        // With auto-report on, submit logs one more info line for the report.
        if (autoReport) {
            try {
                log.info("Auto-reporting crash: {}", report.id());
            } catch (Exception e) {
                log.error("Failed to auto-report crash: {}", e.getMessage());
            }
        }
    }

    @Override
    public void saveLocal(CrashReport report, Path directory) {
        try {
            Files.createDirectories(directory);
            // The name has the form crash-<year-month-day>_<hour-minute-second>-<id>.txt, which
            // the "crash-*.txt" glob in localReports matches; two reports with the same second and
            // id map to the same file.
            String filename = "crash-" + report.timestamp().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")) + "-" + report.id() + ".txt";
            Path file = directory.resolve(filename);
            StringBuilder sb = new StringBuilder();
            sb.append("=== Hero Client Crash Report ===\n");
            sb.append("ID: ").append(report.id()).append('\n');
            // The timestamp is written in its toString form so that localReports can parse it back
            // with LocalDateTime.parse.
            sb.append("Timestamp: ").append(report.timestamp()).append('\n');
            sb.append("Thread: ").append(report.threadName()).append('\n');
            sb.append('\n');
            sb.append("=== System Info ===\n");
            // System info lines appear in the map's own iteration order.
            report.systemInfo().forEach((k, v) -> sb.append(k).append(": ").append(v).append('\n'));
            sb.append('\n');
            sb.append("=== Stack Trace ===\n");
            sb.append(report.stackTrace());
            sb.append('\n');
            sb.append("=== Log Tail ===\n");
            sb.append(report.logTail());
            // Default options create the file or truncate an existing one, so a name collision
            // overwrites the older report.
            Files.writeString(file, sb.toString());
            log.info("Saved crash report: {}", file);
        } catch (IOException e) {
            log.error("Failed to save crash report: {}", e.getMessage());
        }
    }

    @Override
    public List<CrashReport> localReports(Path directory) {
        List<CrashReport> result = new ArrayList<>();
        // A missing path or a plain file yields an empty list rather than an error.
        if (!Files.isDirectory(directory)) {
            return result;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory, "crash-*.txt")) {
            for (Path file : stream) {
                try {
                    String content = Files.readString(file);
                    // Files that match the name pattern but lack the header marker are skipped
                    // without a log line.
                    if (content.contains("Hero Client Crash Report")) {
                        String id = extractField(content, "ID:");
                        result.add(new CrashReport(
                            id,
                            java.time.LocalDateTime.parse(extractField(content, "Timestamp:")),
                            new RuntimeException(content),
                            extractField(content, "Thread:"),
                            Map.of(),
                            stackTraceOf(content),
                            "",
                            false,
                            null
                        ));
                    }
                } catch (Exception e) {
                    // Any failure on one file, such as an unparseable timestamp, skips only that
                    // file and the scan goes on.
                    log.error("Failed to read crash report: {}", file);
                }
            }
        } catch (IOException e) {
            log.error("Failed to list crash reports: {}", directory);
        }
        return result;
    }

    @Override
    public void setAutoReport(boolean enabled) {
        this.autoReport = enabled;
    }

    @Override
    public boolean isAutoReport() {
        return autoReport;
    }

    @Override
    public CrashReport lastCrash() {
        return lastCrash;
    }

    private String stackTraceOf(String content) {
        int start = content.indexOf("=== Stack Trace ===\n");
        int end = content.indexOf("\n=== Log Tail ===");
        // If either marker is missing or they are out of order, the whole file text is returned as
        // the stack trace.
        if (start == -1 || end < start) return content;
        return content.substring(start + "=== Stack Trace ===\n".length(), end);
    }

    private String extractField(String content, String field) {
        int idx = content.indexOf(field);
        if (idx == -1) return "";
        int end = content.indexOf('\n', idx);
        // Takes the rest of the line after the first occurrence of the label, trimmed; for "ID:
        // abc\nThread: main" and "ID:" it finds index 0 and the newline at 7, giving substring(3,
        // 7), which trims to "abc". A missing label yields an empty string.
        String line = content.substring(idx + field.length(), end == -1 ? content.length() : end).trim();
        return line;
    }
}
