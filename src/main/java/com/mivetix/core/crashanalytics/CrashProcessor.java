package com.mivetix.core.crashanalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class CrashProcessor {

    private final Set<String> processedIds = new CopyOnWriteArraySet<>();
    private final Map<String, ProcessedCrash> processed = new ConcurrentHashMap<>();

    /**
     * Process a crash report into a ProcessedCrash record.
     *
     * @param report the raw crash report
     * @return processed crash
     */
    public ProcessedCrash process(CrashReport report) {
        if (report == null) {
            return null;
        }

        String stackTrace = report.stackTrace();
        String crashType = extractCrashType(stackTrace);
        String rootCause = extractRootCause(stackTrace);

        ProcessedCrash result = new ProcessedCrash(
                report.crashId(),
                stackTrace != null ? stackTrace : "",
                crashType,
                rootCause,
                processedIds.contains(report.crashId())
        );

        processed.put(report.crashId(), result);
        processedIds.add(report.crashId());
        return result;
    }

    /**
     * Symbolicate a stack trace; succeeds when the stack trace is non-empty.
     *
     * @param crash the processed crash
     * @return true if successfully symbolicated
     */
    public boolean symbolicate(ProcessedCrash crash) {
        if (crash == null) {
            return false;
        }

        String symbolicated = crash.symbolicatedStackTrace();
        if (symbolicated != null && !symbolicated.isBlank()) {
            return true;
        }
        return false;
    }

    /**
     * Check if a crash has been seen before (deduplication).
     *
     * @param crash the processed crash
     * @return true if this crash is a duplicate of one already processed
     */
    public boolean deduplicate(ProcessedCrash crash) {
        if (crash == null) {
            return false;
        }
        // Check if we've already processed a crash with the same root cause
        for (ProcessedCrash existing : processed.values()) {
            if (!existing.crashId().equals(crash.crashId())
                    && existing.rootCause() != null
                    && existing.rootCause().equals(crash.rootCause())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Validate a crash report.
     *
     * @param report the crash report
     * @return validation outcome
     */
    public ValidationOutcome validate(CrashReport report) {
        if (report == null) {
            return new ValidationOutcome(false, List.of("Report is null"));
        }
        List<String> errors = new ArrayList<>();
        if (report.crashId() == null || report.crashId().isBlank()) {
            errors.add("crashId is required");
        }
        if (report.stackTrace() == null || report.stackTrace().isBlank()) {
            errors.add("stackTrace is required");
        }
        if (report.timestamp() <= 0) {
            errors.add("timestamp must be positive");
        }
        return new ValidationOutcome(errors.isEmpty(), List.copyOf(errors));
    }

    private String extractCrashType(String stackTrace) {
        if (stackTrace == null || stackTrace.isBlank()) {
            return "unknown";
        }
        // Match against a fixed set of known exception/error types, checked in order
        if (stackTrace.contains("NullPointerException")) return "NullPointerException";
        if (stackTrace.contains("ArrayIndexOutOfBoundsException")) return "ArrayIndexOutOfBoundsException";
        if (stackTrace.contains("IllegalArgumentException")) return "IllegalArgumentException";
        if (stackTrace.contains("OutOfMemoryError")) return "OutOfMemoryError";
        if (stackTrace.contains("StackOverflowError")) return "StackOverflowError";
        return "unknown";
    }

    private String extractRootCause(String stackTrace) {
        if (stackTrace == null || stackTrace.isBlank()) {
            return "unknown";
        }
        // Simple root cause extraction - first non-empty line that is not a stack frame
        String[] lines = stackTrace.split("\n");
        for (String line : lines) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty() && !trimmed.startsWith("at ")) {
                return trimmed;
            }
        }
        return "unknown";
    }
}
