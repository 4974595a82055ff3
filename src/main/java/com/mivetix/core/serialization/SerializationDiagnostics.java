package com.mivetix.core.serialization;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SerializationDiagnostics {

    private final List<SerializationError> errors = new CopyOnWriteArrayList<>();
    private final Map<String, TimingMetric> timingMetrics = new ConcurrentHashMap<>();
    private final Map<SerializationFormat, Long> formatCounts = new ConcurrentHashMap<>();

    public void recordError(String component, String message, String schemaId) {
        errors.add(new SerializationError(Instant.now(), component, message, schemaId));
    }

    /**
     * Records a timing observation for a named serialization operation by merging
     * the sample count and total duration into the accumulated metrics for that operation.
     *
     * @param operation the name of the operation (e.g. "serialize", "deserialize")
     * @param durationNanos the duration of this single operation in nanoseconds
     */
    public void recordTiming(String operation, long durationNanos) {
        timingMetrics.merge(operation, new TimingMetric(1, durationNanos), (a, b) ->
            new TimingMetric(a.count() + b.count(), a.totalNanos() + b.totalNanos()));
    }

    public void recordFormatUsage(SerializationFormat format) {
        formatCounts.merge(format, 1L, Long::sum);
    }

    public List<SerializationError> getErrors() { return List.copyOf(errors); }

    public List<SerializationError> getErrorsBySchema(String schemaId) {
        return errors.stream().filter(e -> e.schemaId().equals(schemaId)).toList();
    }

    public Map<String, TimingMetric> getTimingMetrics() { return Map.copyOf(timingMetrics); }

    public Map<SerializationFormat, Long> getFormatCounts() { return Map.copyOf(formatCounts); }

    public void reset() {
        errors.clear();
        timingMetrics.clear();
        formatCounts.clear();
    }

    public record SerializationError(Instant timestamp, String component, String message, String schemaId) {}

    public record TimingMetric(long count, long totalNanos) {
        public double averageMs() {
            return count == 0 ? 0.0 : (double) totalNanos / count / 1_000_000.0;
        }
    }
}
