/*
 * Owns one instance of each analytics component and wires them into a pipeline. An event is
 * validated against a registered schema, passed through the enrichers, then stored by the
 * ingestor, and every outcome is counted in the diagnostics. The manager also exposes aggregation,
 * anomaly checks and a health snapshot built from those shared counters. The accessors hand out
 * these same instances, so schemas must be registered before ingestEvent can succeed, and
 * thresholds must be set before detectAnomalies returns anything.
 */
package com.mivetix.core.analyticsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AnalyticsServiceManager {
    private static final Logger log = LoggerFactory.getLogger(AnalyticsServiceManager.class);

    private final EventIngestor eventIngestor;
    private final SchemaValidator schemaValidator;
    private final EventEnricher eventEnricher;
    private final MetricsAggregator metricsAggregator;
    private final AnomalyDetector anomalyDetector;
    private final DataExporter dataExporter;
    private final AnalyticsDiagnostics diagnostics;
    private final AtomicInteger eventsProcessed = new AtomicInteger();
    private final long startTime = Instant.now().toEpochMilli();

    public AnalyticsServiceManager() {
        this.eventIngestor = new EventIngestor();
        this.schemaValidator = new SchemaValidator();
        this.eventEnricher = new EventEnricher();
        this.metricsAggregator = new MetricsAggregator();
        this.anomalyDetector = new AnomalyDetector();
        this.dataExporter = new DataExporter();
        this.diagnostics = new AnalyticsDiagnostics();
    }

    public EventIngestor eventIngestor() { return eventIngestor; }

    public SchemaValidator schemaValidator() { return schemaValidator; }

    public EventEnricher eventEnricher() { return eventEnricher; }

    public MetricsAggregator metricsAggregator() { return metricsAggregator; }

    public AnomalyDetector anomalyDetector() { return anomalyDetector; }

    public DataExporter dataExporter() { return dataExporter; }

    public AnalyticsDiagnostics diagnostics() { return diagnostics; }

    /**
     * A null or invalid event gets a failure result instead of an exception. A null event has no
     * id to report, so its result carries a null eventId.
     */
    public IngestResult ingestEvent(AnalyticsEvent event) {
        if (event == null) {
            diagnostics.recordEventRejected();
            diagnostics.recordError("ingestEvent", "null event");
            return new IngestResult(false, null, "null event");
        }
        // Validation runs before enrichment, so enrichers only see events whose schema version is
        // registered and whose required fields are present.
        ValidationResult validation = schemaValidator.validate(event);
        if (!validation.valid()) {
            diagnostics.recordEventRejected();
            diagnostics.recordError("ingestEvent", "validation failed: " + String.join(",", validation.errors()));
            return new IngestResult(false, event.eventId(), "validation failed");
        }
        // The enriched event is what gets stored. If an enricher returns null, ingest treats it as
        // invalid, and the event is counted as rejected.
        AnalyticsEvent enriched = eventEnricher.enrich(event);
        IngestResult result = eventIngestor.ingest(enriched);
        if (result.success()) {
            eventsProcessed.incrementAndGet();
            diagnostics.recordEventIngested();
            log.info("Event {} ingested successfully", event.eventId());
        } else {
            // An ingest failure counts as rejected but, unlike the validation path, records no
            // error message.
            diagnostics.recordEventRejected();
        }
        return result;
    }

    /**
     * Each event goes through ingestEvent on its own, so one bad event does not stop the rest, and
     * results keep input order. A null list yields an empty list, while a null element becomes a
     * failed result.
     */
    public List<IngestResult> ingestBatch(List<AnalyticsEvent> events) {
        if (events == null) {
            return List.of();
        }
        ArrayList<IngestResult> results = new ArrayList<>();
        for (AnalyticsEvent event : events) {
            results.add(ingestEvent(event));
        }
        return List.copyOf(results);
    }

    public EventSchema getSchema(String version) {
        if (version == null) {
            return null;
        }
        return schemaValidator.getSchema(version);
    }

    /**
     * Status is always "healthy"; rejections only add a warning such as "3 events rejected".
     * Uptime is measured from this manager's creation, while the rate uses the ingestor's own
     * start time.
     */
    public ServiceHealth getHealth() {
        long uptime = Instant.now().toEpochMilli() - startTime;
        double rate = eventIngestor.getIngestionRate();
        ArrayList<String> warnings = new ArrayList<>();
        if (diagnostics.totalRejected() > 0) {
            warnings.add(diagnostics.totalRejected() + " events rejected");
        }
        return new ServiceHealth("healthy", uptime, eventsProcessed.get(), rate, warnings);
    }

    /**
     * Null arguments are recorded as an error and answered with a zero-valued metric, using
     * "unknown" for the missing part, without reaching the aggregator. Only calls with both
     * arguments count as an aggregation in diagnostics.
     */
    public AggregatedMetric getAggregatedMetrics(String metricName, String period) {
        if (metricName == null || period == null) {
            diagnostics.recordError("getAggregatedMetrics", "null arguments");
            return new AggregatedMetric(
                metricName != null ? metricName : "unknown",
                period != null ? period : "unknown",
                0.0, 0, Instant.now().toEpochMilli()
            );
        }
        diagnostics.recordAggregation();
        return metricsAggregator.aggregate(metricName, period);
    }

    /**
     * Returns at most one report. The list is empty when the name is null, when the metric has no
     * threshold, or when its latest value lies inside the threshold.
     */
    public List<AnomalyReport> detectAnomalies(String metricName) {
        if (metricName == null) {
            return List.of();
        }
        // Check if there's a threshold configured for this metric
        Map<String, ThresholdConfig> thresholds = anomalyDetector.getThresholds();
        ThresholdConfig threshold = thresholds.get(metricName);
        if (threshold == null) {
            return List.of();
        }
        // Use the metric aggregator to get current value
        double currentValue = metricsAggregator.getCurrentValue(metricName);
        // currentValue is the last recorded value, or 0.0 when none exists. So a metric with
        // threshold [10, 20] and no recorded values is checked as 0.0 and reported as an anomaly.
        AnomalyReport report = anomalyDetector.detect(metricName, currentValue);
        if (report == null || "none".equals(report.severity())) {
            return List.of();
        }
        return List.of(report);
    }
}
