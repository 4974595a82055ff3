/*
 * Remembers only the most recent sample per metric ID, stamped with the collection time, and reads
 * those values back for a set of descriptors.
 */
package com.mivetix.core.monitoring;

import java.time.Instant;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetricCollector {
    private final Map<String, MetricSample> latestSamples = new ConcurrentHashMap<>();

    public MetricSample collect(String metricId, String namespace, double value, Map<String, String> tags) {
        MetricSample sample = new MetricSample(metricId, namespace, value, Instant.now(), tags);
        // A new sample for the same ID overwrites the previous one.
        latestSamples.put(metricId, sample);
        return sample;
    }

    public Map<String, Double> snapshotAll(Collection<MetricDescriptor> descriptors) {
        Map<String, Double> snapshot = new LinkedHashMap<>();
        for (MetricDescriptor desc : descriptors) {
            MetricSample sample = latestSamples.get(desc.metricId());
            // A descriptor never collected reports 0.0, and entries follow the descriptors'
            // iteration order.
            snapshot.put(desc.metricId(), sample != null ? sample.value() : 0.0);
        }
        return snapshot;
    }

    public MetricSample getLatest(String metricId) { return latestSamples.get(metricId); }
    public void clear() { latestSamples.clear(); }
}
