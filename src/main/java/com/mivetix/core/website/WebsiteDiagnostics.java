/*
 * Counts website page views and downloads, both in total and per key, and counts errors per
 * source, logging each error. Per-key counters are AtomicLongs created on first use. The map
 * getters copy their current values into new maps, and generateReport combines the totals with the
 * current time in milliseconds.
 */
package com.mivetix.core.website;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class WebsiteDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(WebsiteDiagnostics.class);

    private final AtomicLong totalPageViews = new AtomicLong(0);
    private final AtomicLong totalDownloads = new AtomicLong(0);
    private final ConcurrentHashMap<String, AtomicLong> pageViews = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AtomicLong> downloadsByPlatform = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AtomicLong> errors = new ConcurrentHashMap<>();

    public void recordPageView(String page) {
        totalPageViews.incrementAndGet();
        // computeIfAbsent creates the counter once per page, so concurrent first views share one
        // AtomicLong and none are lost.
        pageViews.computeIfAbsent(page, k -> new AtomicLong(0)).incrementAndGet();
    }

    public void recordDownload(String platform) {
        totalDownloads.incrementAndGet();
        downloadsByPlatform.computeIfAbsent(platform, k -> new AtomicLong(0)).incrementAndGet();
    }

    public void recordError(String source, String message) {
        // There is no separate error total; errorCount sums these per-source counters on each
        // call.
        errors.computeIfAbsent(source, k -> new AtomicLong(0)).incrementAndGet();
        log.error("Website error from {}: {}", source, message);
    }

    public long totalPageViews() {
        return totalPageViews.get();
    }

    public long totalDownloads() {
        return totalDownloads.get();
    }

    public Map<String, Long> pageViewsByPage() {
        return pageViews.entrySet().stream()
            .collect(ConcurrentHashMap::new, (m, e) -> m.put(e.getKey(), e.getValue().get()), Map::putAll);
    }

    public Map<String, Long> downloadsByPlatform() {
        return downloadsByPlatform.entrySet().stream()
            .collect(ConcurrentHashMap::new, (m, e) -> m.put(e.getKey(), e.getValue().get()), Map::putAll);
    }

    public long errorCount() {
        return errors.values().stream()
            .mapToLong(AtomicLong::get)
            .sum();
    }

    public WebsiteReport generateReport() {
        return new WebsiteReport(totalPageViews(), totalDownloads(), errorCount(), String.valueOf(System.currentTimeMillis()));
    }
}
