/*
 * Exercises the shared TelemetryManager that HeroBootstrap.start registers, recording events by
 * category and reading them back by name. The tests check four behaviours: sensitive data keys are
 * masked, category switches and a global switch decide what is stored, numeric and categorical
 * metrics are summarised, and flush empties the store. The manager is one instance shared by every
 * test, so each test uses names with a tm- prefix. Every config change is undone in a finally
 * block so that later tests see the default settings.
 */
package com.mivetix.core.telemetry;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TelemetryManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static TelemetryManager manager() { return Hero.services().resolve(TelemetryManager.class); }

    /**
     * Filters one category's events by exact name, so events left in the shared store by other
     * tests do not affect the assertions.
     */
    private static List<TelemetryEvent> named(MetricCategory category, String name) {
        return manager().getEvents(category).stream().filter(e -> e.name().equals(name)).toList();
    }

    @Test
    void recordRedactsSensitiveKeys() {
        // Key matching ignores case: "Email" and "PassWord" are masked while "fps" keeps its
        // integer value.
        manager().record(MetricCategory.PERFORMANCE, "tm-frame", Map.of("fps", 144, "Email", "a@b.c", "PassWord", "x"));
        manager().record(MetricCategory.STABILITY, "tm-crash", Map.of("ip", "127.0.0.1", "module", "hud"));
        // Comparing the whole map shows that non-sensitive entries pass through unchanged and only
        // the values of sensitive keys are replaced by the marker.
        assertEquals(Map.of("fps", 144, "Email", "[REDACTED]", "PassWord", "[REDACTED]"),
            named(MetricCategory.PERFORMANCE, "tm-frame").get(0).data());
        assertEquals(Map.of("ip", "[REDACTED]", "module", "hud"), named(MetricCategory.STABILITY, "tm-crash").get(0).data());
    }

    @Test
    void categoriesAndTheSwitchDecideWhatIsKept() {
        TelemetryManager manager = manager();
        // With the default config, USABILITY and FEATURE_USAGE records are dropped, so both
        // lookups below come back empty.
        manager.record(MetricCategory.USABILITY, "tm-click", Map.of());
        manager.record(MetricCategory.FEATURE_USAGE, "tm-feature", Map.of());
        assertTrue(named(MetricCategory.USABILITY, "tm-click").isEmpty());
        assertTrue(named(MetricCategory.FEATURE_USAGE, "tm-feature").isEmpty());
        // The category is switched back off in finally, so a failed assertion cannot leave
        // USABILITY enabled for other tests.
        manager.config().enableCategory(MetricCategory.USABILITY);
        try {
            manager.record(MetricCategory.USABILITY, "tm-click", Map.of());
            assertEquals(1, named(MetricCategory.USABILITY, "tm-click").size());
        } finally {
            manager.config().disableCategory(MetricCategory.USABILITY);
        }
        // With the global switch off, even PERFORMANCE, which is kept by default, is dropped.
        manager.config().setEnabled(false);
        try {
            manager.record(MetricCategory.PERFORMANCE, "tm-off", Map.of());
            assertTrue(named(MetricCategory.PERFORMANCE, "tm-off").isEmpty());
        } finally {
            manager.config().setEnabled(true);
        }
        manager.config().disableCategory(MetricCategory.STABILITY);
        try {
            manager.record(MetricCategory.STABILITY, "tm-stab-off", Map.of());
            assertTrue(named(MetricCategory.STABILITY, "tm-stab-off").isEmpty());
        } finally {
            manager.config().enableCategory(MetricCategory.STABILITY);
        }
    }

    @Test
    void metricsAreSummarisedAndCounted() {
        TelemetryManager manager = manager();
        manager.recordNumeric("tm-fps", 60);
        manager.recordNumeric("tm-fps", 120);
        // Worked example: the samples 60 and 120 give count 2, min 60, max 120, average 90 and sum
        // 180. A name with no samples gives an all-zero summary, not null.
        assertEquals(new MetricAggregator.AggregatedNumeric("tm-fps", 2, 60, 120, 90, 180), manager.getNumericSummary("tm-fps"));
        assertEquals(new MetricAggregator.AggregatedNumeric("tm-none", 0, 0, 0, 0, 0), manager.getNumericSummary("tm-none"));
        manager.recordCategorical("tm-gpu", "nvidia");
        manager.recordCategorical("tm-gpu", "amd");
        manager.recordCategorical("tm-gpu", "nvidia");
        // Each distinct value is counted as a Long, so three records of two values give 2 and 1,
        // and an unknown name gives an empty map.
        assertEquals(Map.of("nvidia", 2L, "amd", 1L), manager.getCategoricalCounts("tm-gpu"));
        assertEquals(Map.of(), manager.getCategoricalCounts("tm-none"));
    }

    @Test
    void flushEmptiesTheStore() {
        TelemetryManager manager = manager();
        manager.record(MetricCategory.PERFORMANCE, "tm-flush1", Map.of());
        manager.record(MetricCategory.STABILITY, "tm-flush2", Map.of());
        assertTrue(manager.getAllEvents().stream().anyMatch(e -> e.name().equals("tm-flush2")));
        // Flush clears every category, not only the two events recorded here.
        manager.flush();
        assertEquals(List.of(), manager.getAllEvents());
        assertFalse(named(MetricCategory.PERFORMANCE, "tm-flush1").size() > 0);
    }
}
