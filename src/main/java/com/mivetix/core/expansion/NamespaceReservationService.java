/*
 * Tracks namespace reservations keyed by namespace name. The first reservation of a name holds
 * until it is released, and later attempts get null. Queries return snapshots or freshly built
 * lists.
 */
package com.mivetix.core.expansion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class NamespaceReservationService {

    private static final Logger log = LoggerFactory.getLogger(NamespaceReservationService.class);
    private final ConcurrentHashMap<String, ReservedNamespace> reservations = new ConcurrentHashMap<>();

    public ReservedNamespace reserve(String namespace, String owner, String description) {
        // An existing reservation is never overwritten, whoever owns it.
        if (reservations.containsKey(namespace)) {
            return null;
        }
        ReservedNamespace reserved = new ReservedNamespace(
            namespace,
            owner,
            description,
            System.currentTimeMillis()
        );
        reservations.put(namespace, reserved);
        log.info("Namespace reserved: {} by {}", namespace, owner);
        return reserved;
    }

    public boolean release(String namespace) {
        // Any caller can release a namespace; no owner check is made. Returns true only if a
        // reservation was actually removed.
        ReservedNamespace removed = reservations.remove(namespace);
        if (removed != null) {
            log.info("Namespace released: {}", namespace);
        }
        return removed != null;
    }

    public boolean isAvailable(String namespace) {
        return !reservations.containsKey(namespace);
    }

    public List<ReservedNamespace> getReservations() {
        return List.copyOf(reservations.values());
    }

    public List<ReservedNamespace> getByOwner(String owner) {
        ArrayList<ReservedNamespace> results = new ArrayList<>();
        for (ReservedNamespace r : reservations.values()) {
            // Owner match is exact and case-sensitive.
            if (r.owner().equals(owner)) {
                results.add(r);
            }
        }
        return results;
    }

    public int count() {
        return reservations.size();
    }
}
