/*
 * Runs an event through a set of named transformation functions, each receiving the previous one's
 * output, and returns the final event. Enrichers can be added, replaced or removed by name at any
 * time. With none registered, the event comes back unchanged.
 */
package com.mivetix.core.analyticsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

public class EventEnricher {
    private static final Logger log = LoggerFactory.getLogger(EventEnricher.class);

    /**
     * Keyed by name. Enrichers run in the map's hash order, not the order in which they were
     * added.
     */
    private final Map<String, UnaryOperator<AnalyticsEvent>> enrichers = new ConcurrentHashMap<>();

    public AnalyticsEvent enrich(AnalyticsEvent event) {
        if (event == null) {
            return null;
        }
        AnalyticsEvent result = event;
        for (UnaryOperator<AnalyticsEvent> enricher : enrichers.values()) {
            // An enricher that returns null passes null to the next one, and if it is the last
            // one, enrich returns null.
            result = enricher.apply(result);
        }
        // Logs the id of the incoming event, not of the result.
        log.info("Enriched event {}", event.eventId());
        return result;
    }

    public List<AnalyticsEvent> enrichBatch(List<AnalyticsEvent> events) {
        if (events == null) {
            return List.of();
        }
        ArrayList<AnalyticsEvent> results = new ArrayList<>();
        for (AnalyticsEvent event : events) {
            results.add(enrich(event));
        }
        return List.copyOf(results);
    }

    /**
     * Adding under a name that already exists replaces that enricher.
     */
    public void addEnricher(String name, UnaryOperator<AnalyticsEvent> enricher) {
        if (name == null || enricher == null) {
            log.warn("Cannot add enricher with null arguments");
            return;
        }
        enrichers.put(name, enricher);
        log.info("Added enricher {}", name);
    }

    public void removeEnricher(String name) {
        if (name == null) return;
        enrichers.remove(name);
        log.info("Removed enricher {}", name);
    }
}
