/*
 * Keeps the current copy of each circuit and a list of every version ever stored for it.
 * createCircuit assigns a random UUID, starts the circuit with no components and zero tick delay,
 * and records it as its first version. updateCircuit replaces the current copy and appends to the
 * same history. removeCircuit drops only the current copy, so history still returns the old
 * versions afterwards.
 */
package com.mivetix.core.airedstone;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages redstone circuit blueprints — create, store, retrieve and version.
 */
public class CircuitManager {

    private static final Logger log = LoggerFactory.getLogger(CircuitManager.class);

    public record Circuit(String id, String name, String type, int width, int height, List<String> components, int tickDelay, long createdAt) {}

    private final Map<String, Circuit> circuits = new ConcurrentHashMap<>();
    private final Map<String, List<Circuit>> versionHistory = new ConcurrentHashMap<>();

    public Circuit createCircuit(String name, String type, int width, int height) {
        String id = UUID.randomUUID().toString();
        // A new circuit has an empty component list, so CircuitValidator reports it invalid until
        // an update adds components.
        Circuit circuit = new Circuit(id, name, type, width, height, List.of(), 0, System.currentTimeMillis());
        circuits.put(id, circuit);
        versionHistory.computeIfAbsent(id, k -> new ArrayList<>()).add(circuit);
        log.info("Created circuit: {} ({})", name, id);
        return circuit;
    }

    public Circuit getCircuit(String id) {
        return circuits.get(id);
    }

    /**
     * The circuit is stored under the given id whatever updated.id() holds, and a missing id is
     * simply created.
     */
    public Circuit updateCircuit(String id, Circuit updated) {
        circuits.put(id, updated);
        versionHistory.computeIfAbsent(id, k -> new ArrayList<>()).add(updated);
        log.info("Updated circuit: {}", id);
        return updated;
    }

    public List<Circuit> history(String id) {
        // Returns a snapshot, so later updates do not show up in a list already handed out; an
        // unknown id gives an empty list.
        return List.copyOf(versionHistory.getOrDefault(id, List.of()));
    }

    public boolean removeCircuit(String id) {
        // The version history is left in place.
        Circuit removed = circuits.remove(id);
        return removed != null;
    }

    public Map<String, Circuit> allCircuits() {
        return Map.copyOf(circuits);
    }
}
