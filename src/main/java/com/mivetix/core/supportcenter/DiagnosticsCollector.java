/*
 * Builds diagnostic bundles, keeps them in memory by generated id, and lets callers re-link a
 * bundle to a ticket or list a ticket's bundles.
 */
package com.mivetix.core.supportcenter;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class DiagnosticsCollector {

    private static final Logger log = LoggerFactory.getLogger(DiagnosticsCollector.class);

    /**
     * Keyed by the random UUID made in collect; attachToTicket replaces the entry under the same
     * key.
     */
    private final Map<String, DiagnosticBundle> bundles = new ConcurrentHashMap<>();

    public DiagnosticBundle collect(String ticketId, String userId) {
        String id = UUID.randomUUID().toString();
        // ConcurrentHashMap rejects null values, so a null ticketId or userId throws
        // NullPointerException here before anything is stored.
        Map<String, String> data = new ConcurrentHashMap<>();
        data.put("ticketId", ticketId);
        data.put("userId", userId);
        data.put("collectedAt", String.valueOf(System.currentTimeMillis()));

        // The clock is read twice, so the "collectedAt" map entry and the collectedAt field can
        // differ by a few milliseconds.
        DiagnosticBundle bundle = new DiagnosticBundle(id, ticketId, userId,
                data, System.currentTimeMillis());
        bundles.put(id, bundle);
        log.info("Diagnostic bundle {} collected for ticket {}", id, ticketId);
        return bundle;
    }

    public DiagnosticBundle getBundle(String bundleId) {
        return bundles.get(bundleId);
    }

    /**
     * Records are immutable, so re-linking stores a new bundle with the same id, user, data map
     * and time; an unknown id does nothing.
     */
    public void attachToTicket(String bundleId, String ticketId) {
        DiagnosticBundle existing = bundles.get(bundleId);
        if (existing != null) {
            bundles.put(bundleId, new DiagnosticBundle(bundleId, ticketId,
                    existing.userId(), existing.data(), existing.collectedAt()));
            log.info("Bundle {} attached to ticket {}", bundleId, ticketId);
        }
    }

    /**
     * Linear scan over every stored bundle; order follows the map's iteration and is not stable.
     */
    public List<DiagnosticBundle> getTicketBundles(String ticketId) {
        return bundles.values().stream()
                .filter(b -> b.ticketId().equals(ticketId))
                .collect(Collectors.toList());
    }
}
