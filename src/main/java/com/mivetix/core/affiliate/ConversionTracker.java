/*
 * Counts clicks per link and keeps a per-link list of conversion records in concurrent maps, so
 * getConversionRate can divide one by the other. Its records carry their own random ids,
 * commission 0.0 and status tracked, separate from the ones CommissionEngine creates for the same
 * conversion.
 */
package com.mivetix.core.affiliate;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ConversionTracker {

    private static final Logger log = LoggerFactory.getLogger(ConversionTracker.class);

    private final Map<String, List<ConversionRecord>> conversions = new ConcurrentHashMap<>();
    private final AtomicInteger totalConversions = new AtomicInteger(0);
    private final AtomicLong totalClicks = new AtomicLong(0);
    private final Map<String, AtomicInteger> linkClicks = new ConcurrentHashMap<>();

    public void trackClick(String linkId) {
        totalClicks.incrementAndGet();
        linkClicks.computeIfAbsent(linkId, k -> new AtomicInteger(0)).incrementAndGet();
        log.debug("Tracked click for link {}", linkId);
    }

    /**
     * Each call appends a new record, so the same user converting twice on one link is counted
     * twice.
     */
    public ConversionRecord trackConversion(String linkId, String userId, double amount) {
        String conversionId = UUID.randomUUID().toString();
        ConversionRecord record = new ConversionRecord(conversionId, linkId, userId, amount,
                0.0, Instant.now(), "tracked");
        conversions.computeIfAbsent(linkId, k -> new CopyOnWriteArrayList<>()).add(record);
        totalConversions.incrementAndGet();
        log.info("Tracked conversion {} for link {}", conversionId, linkId);
        return record;
    }

    public List<ConversionRecord> getConversions(String linkId) {
        return conversions.getOrDefault(linkId, List.of());
    }

    /**
     * Example: 40 clicks and 2 conversions give 0.05; with no clicks recorded the rate is 0.0 even
     * if conversions exist, and it can exceed 1.0 when conversions outnumber clicks.
     */
    public double getConversionRate(String linkId) {
        long clicks = linkClicks.getOrDefault(linkId, new AtomicInteger(0)).get();
        int convs = conversions.getOrDefault(linkId, List.of()).size();
        if (clicks == 0) {
            return 0.0;
        }
        return (double) convs / clicks;
    }

    public int getTotalConversions() {
        return totalConversions.get();
    }
}
