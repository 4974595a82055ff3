package com.mivetix.core.crashanalytics;

/**
 * A processed crash with symbolication, classification, and root cause.
 */
public record ProcessedCrash(
        String crashId,
        String symbolicatedStackTrace,
        String crashType,
        String rootCause,
        boolean duplicate
) {
}
