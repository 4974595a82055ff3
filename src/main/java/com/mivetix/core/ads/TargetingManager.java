/*
 * Keeps per-campaign targeting criteria as name-to-value maps, plus a set of named segment rules.
 * Criteria and segments are stored and returned as given.
 */
package com.mivetix.core.ads;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TargetingManager {

    public record Segment(String name, String rule) {}

    private final ConcurrentMap<String, Map<String, String>> targeting = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, Segment> segments = new ConcurrentHashMap<>();

    /**
     * Setting an existing criterion again overwrites its value.
     */
    public void setTargeting(String campaignId, String criteria, String value) {
        if (campaignId == null || criteria == null || value == null) return;
        targeting.computeIfAbsent(campaignId, k -> new ConcurrentHashMap<>())
                .put(criteria, value);
    }

    /**
     * The unmodifiable wrapper is a live view, so later setTargeting calls show through it.
     */
    public Map<String, String> getTargeting(String campaignId) {
        Map<String, String> t = targeting.get(campaignId);
        return t == null ? Collections.emptyMap() : Collections.unmodifiableMap(t);
    }

    /**
     * True whenever the campaign has at least one criterion; the outcome depends on the campaign
     * alone.
     */
    public boolean isTargeted(String userId, String campaignId) {
        Map<String, String> t = targeting.get(campaignId);
        return t != null && !t.isEmpty();
    }

    public void clearTargeting(String campaignId) {
        targeting.remove(campaignId);
    }

    /**
     * Segments are keyed by name, so re-adding a name replaces its rule.
     */
    public void addSegment(String name, String rule) {
        if (name != null && rule != null) {
            segments.put(name, new Segment(name, rule));
        }
    }

    public List<Segment> segments() {
        return List.copyOf(segments.values());
    }
}
