/*
 * Ties together the config, privacy filter, store and aggregator. An event must pass the config
 * check, is then wrapped with a new ID and timestamp, is redacted by the filter, and only then is
 * stored, so the store holds filtered data alone. Numeric and categorical metrics go straight to
 * the aggregator without the config check. flush empties the store and only logs how many events
 * it removed.
 */
package com.mivetix.core.telemetry;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;

/**
 * Central telemetry manager. Collects events, applies privacy filters,
 * aggregates metrics, and stores data.
 */
public class TelemetryManager {

    private static final Logger log = LoggerFactory.getLogger(TelemetryManager.class);

    private final TelemetryStore store;
    private final TelemetryConfig config;
    private final PrivacyFilter privacyFilter;
    private final MetricAggregator aggregator;

    public TelemetryManager(TelemetryStore store, TelemetryConfig config,
                            PrivacyFilter privacyFilter, MetricAggregator aggregator) {
        this.store = store;
        this.config = config;
        this.privacyFilter = privacyFilter;
        this.aggregator = aggregator;
    }

    /**
     * Records a telemetry event. Applies privacy filters and stores it.
     */
    public void record(MetricCategory category, String name, Map<String, Object> data) {
        // Both the master switch and the category must be enabled; otherwise the event is dropped
        // before any object is built.
        if (!config.isCategoryAllowed(category)) {
            log.debug("Telemetry category {} is disabled, dropping event: {}", category, name);
            return;
        }

        TelemetryEvent raw = new TelemetryEvent(category, name, data);
        // Filtering comes before storing, so sensitive values never reach the store.
        TelemetryEvent filtered = privacyFilter.filter(raw);
        store.add(filtered);
        log.debug("Recorded telemetry event: {} ({})", name, category);
    }

    /**
     * Records a numeric metric value.
     */
    public void recordNumeric(String metricName, double value) {
        aggregator.recordNumeric(metricName, value);
    }

    /**
     * Records a categorical metric occurrence.
     */
    public void recordCategorical(String metricName, String category) {
        aggregator.recordCategorical(metricName, category);
    }

    public MetricAggregator.AggregatedNumeric getNumericSummary(String metricName) {
        return aggregator.getNumericSummary(metricName);
    }

    public Map<String, Long> getCategoricalCounts(String metricName) {
        return aggregator.getCategoricalCounts(metricName);
    }

    public List<TelemetryEvent> getEvents(MetricCategory category) {
        // Returns a copy of that category's bucket, which is empty when the category has no
        // events.
        return store.getByCategory(category);
    }

    public List<TelemetryEvent> getAllEvents() {
        return store.getAll();
    }

    /**
     * Drains all stored events and logs how many were flushed.
     */
    public void flush() {
        // The drained events are not passed on anywhere, so after flush they are gone.
        var batch = store.drainAll();
        if (!batch.isEmpty()) {
            log.info("Flushed {} telemetry events", batch.size());
        }
    }

    public TelemetryConfig config() {
        return config;
    }
}
