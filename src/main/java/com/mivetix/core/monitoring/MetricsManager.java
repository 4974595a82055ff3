/*
 * Routes metric work through injected components: a metric id must be registered before its
 * samples are accepted, and each accepted sample is collected, aggregated and then checked for
 * alerts, in that order. Export asks the collector for a snapshot over whatever the registry's
 * getAll returns and hands it to the export component. Collector on/off flags live only in a local
 * concurrent map; recording never reads them and they are not passed to the collector.
 */
package com.mivetix.core.monitoring;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Facade for the full metrics lifecycle: registration, collection, aggregation,
 * alerting, snapshot and export.
 */
public class MetricsManager {

    private static final Logger log = LoggerFactory.getLogger(MetricsManager.class);

    private final MetricRegistry registry;
    private final MetricCollector collector;
    private final AggregationEngine aggregationEngine;
    private final AlertManager alertManager;
    private final ExportManager exportManager;
    /**
     * Maps collector names to their started flag; a name that was never started or stopped is
     * absent and reads as inactive.
     */
    private final Map<String, Boolean> collectorStates = new ConcurrentHashMap<>();

    public MetricsManager(
            MetricRegistry registry,
            MetricCollector collector,
            AggregationEngine aggregationEngine,
            AlertManager alertManager,
            ExportManager exportManager) {

        this.registry = registry;
        this.collector = collector;
        this.aggregationEngine = aggregationEngine;
        this.alertManager = alertManager;
        this.exportManager = exportManager;
    }

    // ── Metric Registration ───────────────────────────────────────

    public void registerMetric(MetricDescriptor descriptor) {
        registry.register(descriptor);
        log.info("Metric registered: {} in namespace {}", descriptor.metricId(), descriptor.namespace());
    }

    // ── Recording ──────────────────────────────────────────────────

    public void recordSample(String metricId, double value) {
        // The lookup decides acceptance: a sample for an unregistered id is logged at warn level
        // and dropped, so nothing is aggregated or alerted.
        var desc = registry.get(metricId);
        if (desc == null) {
            log.warn("Unknown metric: {}", metricId);
            return;
        }
        // The descriptor supplies namespace and tags, so callers pass only the id and value.
        MetricSample sample = collector.collect(metricId, desc.namespace(), value, desc.tags());
        aggregationEngine.aggregate(sample);
        alertManager.evaluate(sample);

        log.debug("Sample recorded for {}: {}", metricId, value);
    }

    // ── Collectors ─────────────────────────────────────────────────

    public void startCollector(String collectorName) {
        collectorStates.put(collectorName, true);
        log.info("Collector started: {}", collectorName);
    }

    public void stopCollector(String collectorName) {
        collectorStates.put(collectorName, false);
        log.info("Collector stopped: {}", collectorName);
    }

    public boolean isCollectorActive(String collectorName) {
        // Returns false both for names never started and for stopped ones.
        return collectorStates.getOrDefault(collectorName, false);
    }

    // ── Snapshots & Export ─────────────────────────────────────────

    /** Exports the latest value of every metric; returns the CSV/JSON text, or null for the other formats. */
    public String exportAll(ExportFormat format) {
        // The logged count is the snapshot's size.
        Map<String, Double> snapshots = collector.snapshotAll(registry.getAll());
        String out = exportManager.export(snapshots, format);
        log.info("Exported {} metrics in format {}", snapshots.size(), format);
        return out;
    }

    // ── Accessors ──────────────────────────────────────────────────

    public MetricRegistry registry() { return registry; }
    public AggregationEngine aggregationEngine() { return aggregationEngine; }
    public AlertManager alertManager() { return alertManager; }
    public ExportManager exportManager() { return exportManager; }
}
