/*
 * Holds capes in a concurrent map keyed by ID, rejecting null capes, null IDs and IDs already
 * present. Lookups and removals with a null ID return null or false, and the list methods return
 * snapshots rather than live views of the map.
 */
package com.mivetix.core.capes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Stores registered capes by ID.
 */
public class CapeRegistry {

    private static final Logger log = LoggerFactory.getLogger(CapeRegistry.class);

    private final ConcurrentMap<String, Cape> capes = new ConcurrentHashMap<>();

    /**
     * Cape registration data record.
     */
    public record Cape(
        String id,
        String name,
        String type,
        String texture,
        String owner,
        boolean animated
    ) {}

    public boolean register(Cape cape) {
        if (cape == null || cape.id() == null) {
            return false;
        }
        // putIfAbsent does the presence check and the insert in one atomic step, so when two
        // threads register the same ID only one gets true and the first cape stored is kept.
        var existing = capes.putIfAbsent(cape.id(), cape);
        if (existing != null) {
            return false;
        }
        log.info("Registered cape: {}", cape.id());
        return true;
    }

    public boolean unregister(String capeId) {
        if (capeId == null) {
            return false;
        }
        var removed = capes.remove(capeId);
        if (removed != null) {
            log.info("Unregistered cape: {}", capeId);
            return true;
        }
        return false;
    }

    public Cape get(String capeId) {
        if (capeId == null) {
            return null;
        }
        return capes.get(capeId);
    }

    public List<Cape> all() {
        return List.copyOf(capes.values());
    }

    public List<Cape> findByType(String type) {
        if (type == null) {
            return List.of();
        }
        return capes.values().stream()
            .filter(c -> type.equals(c.type()))
            .toList();
    }

    public int count() {
        return capes.size();
    }
}
