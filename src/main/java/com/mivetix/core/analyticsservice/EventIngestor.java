/*
 * Stores accepted events by id and counts accepted and rejected ones. ingest only checks that the
 * event, its id and its type are present. getIngestionRate divides the accepted count by the time
 * since this ingestor was created, which gives events per second.
 */
package com.mivetix.core.analyticsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.DoubleAdder;

public class EventIngestor {
    private static final Logger log = LoggerFactory.getLogger(EventIngestor.class);

    /**
     * Keyed by event id. A second event with the same id replaces the first, while ingestedCount
     * still increases for both.
     */
    private final Map<String, AnalyticsEvent> ingested = new ConcurrentHashMap<>();
    private final AtomicLong ingestedCount = new AtomicLong();
    private final AtomicLong rejectedCount = new AtomicLong();
    private final DoubleAdder ingestionRate = new DoubleAdder();
    private long startTime = Instant.now().toEpochMilli();

    public IngestResult ingest(AnalyticsEvent event) {
        // AnalyticsEvent already rejects a null id or type in its constructor, so this mainly
        // catches a null event, such as one an enricher turned into null.
        if (event == null || event.eventId() == null || event.eventType() == null) {
            rejectedCount.incrementAndGet();
            log.warn("Rejected null or invalid event");
            return new IngestResult(false, null, "invalid event");
        }
        ingested.put(event.eventId(), event);
        ingestedCount.incrementAndGet();
        long elapsed = Instant.now().toEpochMilli() - startTime;
        if (elapsed > 0) {
            ingestionRate.add((double) ingestedCount.get() / elapsed * 1000.0);
        }
        log.info("Ingested event {} type {}", event.eventId(), event.eventType());
        return new IngestResult(true, event.eventId(), "ingested");
    }

    /**
     * Calls ingest for each event in order. Unlike the manager's batch, events here skip
     * validation and enrichment.
     */
    public List<IngestResult> ingestBatch(List<AnalyticsEvent> events) {
        if (events == null) {
            return List.of();
        }
        ArrayList<IngestResult> results = new ArrayList<>();
        for (AnalyticsEvent event : events) {
            results.add(ingest(event));
        }
        return List.copyOf(results);
    }

    public long getIngestedCount() {
        return ingestedCount.get();
    }

    public long getRejectedCount() {
        return rejectedCount.get();
    }

    /**
     * Average rate over the whole lifetime: 500 events accepted over 10,000 ms gives 500 / 10000 *
     * 1000 = 50 events per second. When no milliseconds have elapsed, the method returns 0.0
     * instead of dividing by zero.
     */
    public double getIngestionRate() {
        long elapsed = Instant.now().toEpochMilli() - startTime;
        if (elapsed <= 0) {
            return 0.0;
        }
        return (double) ingestedCount.get() / elapsed * 1000.0;
    }
}
