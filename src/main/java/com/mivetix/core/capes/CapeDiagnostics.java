/*
 * Counts cape events in four atomic counters plus a per-type registration tally, logging each
 * event as it is recorded. Callers push events through the record methods, and the getters and
 * generateReport read the current values. Both registration overloads raise the total, but only
 * the two-argument form with a non-null type feeds the per-type map, so the per-type counts can
 * add up to less than the total.
 */
package com.mivetix.core.capes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Collects counters for cape registrations, renders, animations and errors.
 */
public class CapeDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(CapeDiagnostics.class);

    private final AtomicLong totalRegistrations = new AtomicLong();
    private final AtomicLong totalRenders = new AtomicLong();
    private final AtomicLong totalAnimations = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    private final ConcurrentMap<String, Long> registrationsByType = new ConcurrentHashMap<>();

    public void recordRegistration(String capeId) {
        totalRegistrations.incrementAndGet();
        log.debug("Recorded registration for cape {}", capeId);
    }

    public void recordRegistration(String capeId, String type) {
        totalRegistrations.incrementAndGet();
        if (type != null) {
            // merge starts a type at 1 and adds 1 on each later call, atomically per key: two
            // registrations of type "elytra" give {elytra=2}.
            registrationsByType.merge(type, 1L, Long::sum);
        }
        log.debug("Recorded registration for cape {} of type {}", capeId, type);
    }

    public void recordRender(String capeId) {
        totalRenders.incrementAndGet();
        log.debug("Recorded render for cape {}", capeId);
    }

    public void recordAnimation(String capeId) {
        totalAnimations.incrementAndGet();
        log.debug("Recorded animation for cape {}", capeId);
    }

    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("Cape error from {}: {}", source, message);
    }

    public long totalRegistrations() {
        return totalRegistrations.get();
    }

    public long totalRenders() {
        return totalRenders.get();
    }

    public long totalAnimations() {
        return totalAnimations.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    public Map<String, Long> registrationsByType() {
        // Returns an immutable copy, so callers cannot change the tally and later records do not
        // show up in it.
        return Map.copyOf(registrationsByType);
    }

    public CapeReport generateReport() {
        // Each counter is read separately, so events recorded at the same time may appear in some
        // fields of the report and not in others.
        return new CapeReport(
            totalRegistrations.get(),
            totalRenders.get(),
            totalAnimations.get(),
            errorCount.get(),
            Map.copyOf(registrationsByType)
        );
    }

    /**
     * Immutable snapshot of cape platform statistics.
     */
    public record CapeReport(
        long totalRegistrations,
        long totalRenders,
        long totalAnimations,
        long errorCount,
        Map<String, Long> registrationsByType
    ) {}
}
