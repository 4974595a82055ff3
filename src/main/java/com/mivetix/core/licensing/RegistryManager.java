/*
 * Stores entitlements in memory keyed by id and supports lookups by user or by feature. A separate
 * counter is kept in step by register and unregister. Entitlement records are immutable, so
 * setActive replaces the stored record with a copy.
 */
package com.mivetix.core.licensing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RegistryManager {

    private static final Logger log = LoggerFactory.getLogger(RegistryManager.class);
    private final ConcurrentMap<String, Entitlement> entitlements = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    public boolean register(Entitlement entitlement) {
        if (entitlement == null) return false;
        // putIfAbsent makes a duplicate id a no-op that returns false, leaving the first record
        // and the counter untouched.
        if (entitlements.putIfAbsent(entitlement.id(), entitlement) == null) {
            counter.incrementAndGet();
            log.info("Entitlement registered: {}", entitlement.id());
            return true;
        }
        return false;
    }

    public void unregister(String entitlementId) {
        if (entitlementId == null) return;
        // The counter drops only when a record was actually removed, so an unknown id can't push
        // it below the map size.
        if (entitlements.remove(entitlementId) != null) {
            counter.decrementAndGet();
            log.info("Entitlement unregistered: {}", entitlementId);
        }
    }

    public Entitlement get(String entitlementId) {
        if (entitlementId == null) return null;
        return entitlements.get(entitlementId);
    }

    public List<Entitlement> findByUser(String userId) {
        if (userId == null) return List.of();
        // Matches include inactive entitlements, and their order follows the map's iteration,
        // which is unspecified.
        return entitlements.values().stream()
                .filter(e -> e.userId().equals(userId))
                .toList();
    }

    public List<Entitlement> findByFeature(String feature) {
        if (feature == null) return List.of();
        return entitlements.values().stream()
                .filter(e -> e.feature().equals(feature))
                .toList();
    }

    public List<Entitlement> all() {
        // Immutable snapshot, so later registrations don't appear in it.
        return List.copyOf(entitlements.values());
    }

    public int count() {
        return counter.get();
    }

    public void setActive(String entitlementId, boolean active) {
        if (entitlementId == null) return;
        Entitlement existing = entitlements.get(entitlementId);
        // An unknown id is ignored without logging.
        if (existing != null) {
            // Every field except active is copied unchanged, so the id, times and source survive a
            // deactivation.
            Entitlement updated = new Entitlement(
                    existing.id(),
                    existing.userId(),
                    existing.feature(),
                    existing.source(),
                    existing.grantedAt(),
                    existing.expiresAt(),
                    active
            );
            entitlements.put(entitlementId, updated);
            log.info("Entitlement {} active set to {}", entitlementId, active);
        }
    }
}
