/*
 * Produces a tick-by-tick timeline for a circuit and keeps the latest run per circuit id. simulate
 * builds one snapshot per tick from the tick number and the component count, then stores the
 * result in a shared map that getState reads. A new run for the same circuit replaces the earlier
 * one.
 */
package com.mivetix.core.airedstone;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simulates redstone circuits to predict behavior over time.
 */
public class SimulationManager {

    private static final Logger log = LoggerFactory.getLogger(SimulationManager.class);

    public record TickSnapshot(int tick, Map<String, Boolean> state) {}
    public record SimulationResult(String circuitId, int totalTicks, List<TickSnapshot> timeline) {}
    public record SimulationState(String circuitId, int ticksPlayed, SimulationResult result) {}

    private final Map<String, SimulationState> simulations = new ConcurrentHashMap<>();

    public SimulationResult simulate(CircuitManager.Circuit circuit, int ticks) {
        List<TickSnapshot> timeline = new ArrayList<>();
        // A tick count of zero or less gives an empty timeline, but a result is still stored.
        for (int t = 0; t < ticks; t++) {
            Map<String, Boolean> state = Map.of(
                    "tick_" + t, t % 2 == 0,
                    "powered", circuit.components().isEmpty() || circuit.components().size() > t % circuit.components().size()
            );
            timeline.add(new TickSnapshot(t, state));
        }

        SimulationResult result = new SimulationResult(circuit.id(), ticks, timeline);
        // Keyed by circuit id, so only the latest simulation of each circuit is kept.
        simulations.put(circuit.id(), new SimulationState(circuit.id(), ticks, result));
        log.info("Simulated circuit {} for {} ticks", circuit.id(), ticks);
        return result;
    }

    public SimulationState getState(String circuitId) {
        return simulations.get(circuitId);
    }
}
