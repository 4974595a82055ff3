package com.mivetix.core.telemetryservice;

import java.util.List;

/** Counts of the telemetry service: events emitted and dropped, batches, errors and the share of events emitted. */
public record TelemetryServiceReport(long totalEmitted, long totalDropped, long totalBatches, long errorCount,
                                     double emitRate, List<String> errors) {}
