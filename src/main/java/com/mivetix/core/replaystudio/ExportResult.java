/*
 * Outcome of exporting a replay in one format, with time and size.
 */
package com.mivetix.core.replaystudio;

public record ExportResult(String replayId, String format, boolean success,
                           long exportedAt, long sizeBytes) {}
