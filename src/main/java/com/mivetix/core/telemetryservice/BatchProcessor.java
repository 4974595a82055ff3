/*
 * Validates, sizes and serializes batches of service telemetry events. processBatch counts a null
 * event or an event with a null ID as failed, adds the rest to a running total, and estimates the
 * batch size from the lengths of its string fields. compressBatch and decompressBatch turn a batch
 * into Java-serialized bytes and back, each returning an empty result on any exception. As a
 * result, the empty byte array written on failure reads back as an empty list.
 */
package com.mivetix.core.telemetryservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Processes and serializes event batches.
 */
public class BatchProcessor {

    private static final Logger log = LoggerFactory.getLogger(BatchProcessor.class);
    /**
     * Running total of valid events across all processBatch calls on this instance.
     */
    private final AtomicLong processedCount = new AtomicLong();

    /** Process a batch of events. */
    public BatchResult processBatch(List<TelemetryEvent> events) {
        if (events == null || events.isEmpty()) {
            // A null or empty batch returns all zeros and leaves the running total unchanged.
            return new BatchResult(0, 0, 0, 0);
        }
        long start = System.currentTimeMillis();
        int failed = 0;
        for (var event : events) {
            if (event == null || event.eventId() == null) { failed++; continue; }
        }
        // For 5 events where one is null and one lacks an ID, failed is 2 and processed is 3.
        int processed = events.size() - failed;
        processedCount.addAndGet(processed);

        // A null event adds 0 to the size, but an event with only a null ID still adds its other
        // fields.
        long sizeBytes = events.stream().mapToLong(e -> estimateSize(e)).sum();
        long duration = System.currentTimeMillis() - start;

        log.debug("Processed batch: {} processed, {} failed, {}ms", processed, failed, duration);
        return new BatchResult(processed, failed, sizeBytes, duration);
    }

    /** Serialize a batch of events to bytes. */
    public byte[] compressBatch(List<TelemetryEvent> events) {
        try {
            var bos = new ByteArrayOutputStream();
            var oos = new ObjectOutputStream(bos);
            // Copying into an ArrayList makes the written object an ArrayList, which is the type
            // the read filter allows.
            oos.writeObject(new ArrayList<>(events));
            oos.flush();
            return bos.toByteArray();
        } catch (Exception e) {
            log.error(e, "Failed to compress batch");
            return new byte[0];
        }
    }

    /** Deserialize a batch. */
    @SuppressWarnings("unchecked")
    public List<TelemetryEvent> decompressBatch(byte[] compressed) {
        if (compressed == null || compressed.length == 0) return List.of();
        try {
            var bis = new java.io.ByteArrayInputStream(compressed);
            var ois = new ObjectInputStream(bis);
            // Only accept the types written by compressBatch
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    "java.util.ArrayList;java.lang.*;com.mivetix.core.telemetryservice.TelemetryEvent;!*"));
            return (List<TelemetryEvent>) ois.readObject();
        } catch (Exception e) {
            log.error(e, "Failed to decompress batch");
            return List.of();
        }
    }

    public long getProcessedCount() { return processedCount.get(); }

    /**
     * Estimates two bytes per character of each non-null string field, ignoring the timestamp and
     * metric value; a 36-character event ID alone adds 72.
     */
    private long estimateSize(TelemetryEvent event) {
        if (event == null) return 0;
        long size = 0;
        if (event.eventId() != null) size += event.eventId().length() * 2L;
        if (event.sessionId() != null) size += event.sessionId().length() * 2L;
        if (event.deviceId() != null) size += event.deviceId().length() * 2L;
        if (event.component() != null) size += event.component().length() * 2L;
        if (event.metricName() != null) size += event.metricName().length() * 2L;
        if (event.unit() != null) size += event.unit().length() * 2L;
        if (event.severity() != null) size += event.severity().length() * 2L;
        if (event.platform() != null) size += event.platform().length() * 2L;
        if (event.buildVersion() != null) size += event.buildVersion().length() * 2L;
        if (event.correlationId() != null) size += event.correlationId().length() * 2L;
        return size;
    }
}
