/*
 * Counts dashboard activity in thread-safe counters: page views (in total and per page), actions,
 * API calls split into successes and failures, and errors, which are also logged. Each record
 * method bumps its own counters independently. The getters read them one at a time, and
 * generateReport copies the six totals into a WebReport at the moment of the call.
 */
package com.mivetix.core.webdashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class WebDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(WebDiagnostics.class);

    private final AtomicLong totalPageViews = new AtomicLong();
    private final AtomicLong totalActions = new AtomicLong();
    private final AtomicLong totalApiCalls = new AtomicLong();
    private final AtomicLong successfulApiCalls = new AtomicLong();
    private final AtomicLong failedApiCalls = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    /**
     * Per-page tallies. ConcurrentHashMap rejects null keys, so recordPageView(null) throws, but
     * only after the total has already been bumped.
     */
    private final ConcurrentHashMap<String, Long> pageViewCounts = new ConcurrentHashMap<>();

    public void recordPageView(String page) {
        totalPageViews.incrementAndGet();
        // merge stores 1 for a new page and otherwise adds 1, atomically per key, so concurrent
        // views of one page are all counted.
        pageViewCounts.merge(page, 1L, Long::sum);
    }

    public void recordAction(String action) {
        totalActions.incrementAndGet();
    }

    public void recordApiCall(String endpoint, boolean success) {
        totalApiCalls.incrementAndGet();
        if (success) {
            successfulApiCalls.incrementAndGet();
        } else {
            failedApiCalls.incrementAndGet();
        }
    }

    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("Web Error [{}]: {}", source, message);
    }

    public long totalPageViews() { return totalPageViews.get(); }
    public long totalActions() { return totalActions.get(); }
    public long totalApiCalls() { return totalApiCalls.get(); }
    public long successfulApiCalls() { return successfulApiCalls.get(); }
    public long failedApiCalls() { return failedApiCalls.get(); }
    public long errorCount() { return errorCount.get(); }
    public Map<String, Long> pageViews() { return Collections.unmodifiableMap(pageViewCounts); }

    /**
     * The counters are read one after another, so under concurrent recording the totals need not
     * agree exactly. The map is an unmodifiable view rather than a copy, so the report's page
     * counts keep changing as views are recorded.
     */
    public WebReport generateReport() {
        return new WebReport(
            totalPageViews.get(),
            totalActions.get(),
            totalApiCalls.get(),
            successfulApiCalls.get(),
            failedApiCalls.get(),
            errorCount.get(),
            Collections.unmodifiableMap(pageViewCounts)
        );
    }
}
