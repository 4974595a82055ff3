/*
 * Holds runtime telemetry switches that any thread can change: the scalar fields are volatile and
 * the category set is copy-on-write. A category is accepted only when the master switch is on and
 * the category is in the enabled set. By default telemetry is on, with PERFORMANCE and STABILITY
 * enabled.
 */
package com.mivetix.core.telemetry;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Telemetry configuration and privacy settings.
 */
public class TelemetryConfig {

    private volatile boolean enabled = true;
    /**
     * Starts empty, and the constructor adds the two default categories.
     */
    private final Set<MetricCategory> enabledCategories = new CopyOnWriteArraySet<>();
    private volatile boolean encryptChannel = true;
    private volatile int batchSize = 100;
    private volatile long flushIntervalMs = 30000;

    public TelemetryConfig() {
        enabledCategories.add(MetricCategory.PERFORMANCE);
        enabledCategories.add(MetricCategory.STABILITY);
    }

    public boolean enabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * Returns a snapshot, so callers cannot change the set through it and must use enableCategory
     * or disableCategory instead.
     */
    public Set<MetricCategory> enabledCategories() { return Set.copyOf(enabledCategories); }
    public void enableCategory(MetricCategory category) { enabledCategories.add(category); }
    public void disableCategory(MetricCategory category) { enabledCategories.remove(category); }

    public boolean encryptChannel() { return encryptChannel; }
    public void setEncryptChannel(boolean encryptChannel) { this.encryptChannel = encryptChannel; }

    public int batchSize() { return batchSize; }
    /**
     * No range check is made, so any int, including zero or a negative value, is stored as given.
     */
    public void setBatchSize(int batchSize) { this.batchSize = batchSize; }

    public long flushIntervalMs() { return flushIntervalMs; }
    public void setFlushIntervalMs(long flushIntervalMs) { this.flushIntervalMs = flushIntervalMs; }

    public boolean isCategoryAllowed(MetricCategory category) {
        return enabled && enabledCategories.contains(category);
    }
}
