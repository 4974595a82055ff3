package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Collects and reports UI usage diagnostics.
 *
 * <p>Thread-safe implementation using {@link AtomicLong} counters.</p>
 */
public class UIDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(UIDiagnostics.class);

    /**
     * Aggregated UI diagnostics report.
     *
     * @param navigations   total navigation events
     * @param searches      total search events
     * @param commands      total command events
     * @param errors        total error events
     * @param mostVisited   most visited routes
     */
    public record UIReport(
        long navigations,
        long searches,
        long commands,
        long errors,
        Map<String, Long> mostVisited
    ) {
        public UIReport {
            mostVisited = Map.copyOf(mostVisited);
        }
    }

    private final AtomicLong navigations = new AtomicLong();
    private final AtomicLong searches = new AtomicLong();
    private final AtomicLong commands = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();
    private final Map<String, AtomicLong> routeVisits = new ConcurrentHashMap<>();

    /**
     * Records a navigation event.
     *
     * @param route the route navigated to
     */
    public void recordNavigation(String route) {
        navigations.incrementAndGet();
        routeVisits.computeIfAbsent(route, k -> new AtomicLong()).incrementAndGet();
    }

    /**
     * Records a search event.
     *
     * @param query the search query (nullable → counted only)
     */
    public void recordSearch(String query) {
        searches.incrementAndGet();
    }

    /**
     * Records a command execution event.
     *
     * @param commandId the command identifier
     */
    public void recordCommand(String commandId) {
        commands.incrementAndGet();
    }

    /**
     * Records a UI error event.
     *
     * @param source  error source identifier
     * @param message error message
     */
    public void recordError(String source, String message) {
        errors.incrementAndGet();
        log.warn("UI error from {}: {}", source, message);
    }

    /**
     * Returns the total navigation count.
     *
     * @return navigation count
     */
    public long totalNavigations() {
        return navigations.get();
    }

    /**
     * Returns the total search count.
     *
     * @return search count
     */
    public long totalSearches() {
        return searches.get();
    }

    /**
     * Returns the total command count.
     *
     * @return command count
     */
    public long totalCommands() {
        return commands.get();
    }

    /**
     * Returns the total error count.
     *
     * @return error count
     */
    public long errorCount() {
        return errors.get();
    }

    /**
     * Returns the most visited routes with their visit counts.
     *
     * @return unmodifiable map of route to visit count
     */
    public Map<String, Long> mostVisitedRoutes() {
        var result = new HashMap<String, Long>();
        routeVisits.forEach((k, v) -> result.put(k, v.get()));
        return Map.copyOf(result);
    }

    /**
     * Generate a report of all collected diagnostics.
     *
     * @return immutable report snapshot
     */
    public UIReport generateReport() {
        var report = new UIReport(
            navigations.get(),
            searches.get(),
            commands.get(),
            errors.get(),
            mostVisitedRoutes()
        );
        log.info("Generated UI report: {} navigations, {} searches, {} commands, {} errors",
            report.navigations(), report.searches(), report.commands(), report.errors());
        return report;
    }
}
