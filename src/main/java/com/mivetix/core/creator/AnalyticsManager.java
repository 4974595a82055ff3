/*
 * Collects per-creator analytics events in memory and keeps two running counters beside the raw
 * log: events per creator and sale events per product. recordEvent appends to the list under a
 * lock and then bumps the concurrent counters, so a reader can briefly see the log and the
 * counters out of step. getEvents and summary scan the locked list, while popularProducts and
 * trendingCreators rank the counters.
 */
package com.mivetix.core.creator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class AnalyticsManager {

    public record AnalyticsEvent(String creatorId, String eventType, Map<String, Object> data, long timestamp) {}
    public record AnalyticsSummary(long totalEvents, long totalSales, double totalRevenue, List<String> topProducts) {}

    /**
     * Plain ArrayList. Every read and write synchronizes on the list itself.
     */
    private final List<AnalyticsEvent> events = new ArrayList<>();
    /**
     * Keyed by the toString() of the event's productId value.
     */
    private final Map<String, Long> productEventCount = new ConcurrentHashMap<>();
    private final Map<String, Long> creatorEventCount = new ConcurrentHashMap<>();

    public void recordEvent(String creatorId, String eventType, Map<String, Object> data) {
        AnalyticsEvent event = new AnalyticsEvent(creatorId, eventType, data, System.currentTimeMillis());
        synchronized (events) {
            events.add(event);
        }
        // Counts every event type, so trendingCreators ranks creators by activity, not by sales.
        creatorEventCount.merge(creatorId, 1L, Long::sum);
        // Only "sale" events whose data map contains productId count toward product popularity.
        if ("sale".equals(eventType) && data != null && data.containsKey("productId")) {
            productEventCount.merge(data.get("productId").toString(), 1L, Long::sum);
        }
    }

    public List<AnalyticsEvent> getEvents(String creatorId, String eventType) {
        synchronized (events) {
            // Exact, case-sensitive match on both creator and type. A new list is returned, so
            // callers can iterate it outside the lock.
            return events.stream()
                .filter(e -> e.creatorId().equals(creatorId) && e.eventType().equals(eventType))
                .collect(Collectors.toList());
        }
    }

    public long eventCount(String creatorId) {
        return creatorEventCount.getOrDefault(creatorId, 0L);
    }

    public List<String> popularProducts() {
        // Highest count first, capped at 10. Ties have no fixed order because the source is a
        // ConcurrentHashMap.
        return productEventCount.entrySet().stream()
            .sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
            .limit(10)
            .map(Map.Entry::getKey)
            .collect(Collectors.toList());
    }

    public List<String> trendingCreators() {
        return creatorEventCount.entrySet().stream()
            .sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
            .limit(10)
            .map(Map.Entry::getKey)
            .collect(Collectors.toList());
    }

    public AnalyticsSummary summary(String creatorId) {
        List<AnalyticsEvent> creatorEvents;
        synchronized (events) {
            creatorEvents = events.stream()
                .filter(e -> e.creatorId().equals(creatorId))
                .collect(Collectors.toList());
        }
        long totalEvents = creatorEvents.size();
        long totalSales = creatorEvents.stream().filter(e -> "sale".equals(e.eventType())).count();
        // Sums the "amount" entry of sale events only when it is a Number. A missing, null or
        // non-numeric amount adds 0, so amounts 5, 2.5 and "7" give 7.5.
        double totalRevenue = creatorEvents.stream()
            .filter(e -> "sale".equals(e.eventType()))
            .mapToDouble(e -> {
                Object val = e.data() != null ? e.data().get("amount") : null;
                return val instanceof Number n ? n.doubleValue() : 0.0;
            })
            .sum();
        // topProducts comes from the platform-wide counter and is not filtered to this creator.
        return new AnalyticsSummary(totalEvents, totalSales, totalRevenue, popularProducts());
    }
}
