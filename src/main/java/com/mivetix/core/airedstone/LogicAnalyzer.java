/*
 * Derives a structural summary from a circuit's component list alone, ignoring its size and stored
 * tick delay. analyze runs four helpers in a fixed order: signal labels, ordered pairwise
 * dependencies, loops found among those dependency strings, and a delay estimate. Loop detection
 * only reads the dependency strings, so it must run after they are built.
 */
package com.mivetix.core.airedstone;

import java.util.ArrayList;
import java.util.List;

/**
 * Analyzes redstone circuit logic — signal paths, dependencies, and loops.
 */
public class LogicAnalyzer {

    public record AnalysisResult(String circuitId, List<String> signals, List<String> dependencies, List<String> loops, int totalTickDelay) {}

    public AnalysisResult analyze(CircuitManager.Circuit circuit) {
        // One label per component in list order, e.g. [a, b] gives ["signal:a", "signal:b"].
        List<String> signals = traceSignals(circuit);
        List<String> dependencies = buildDependencyGraph(circuit);
        List<String> loops = detectLoops(dependencies);
        int totalDelay = calculateTotalDelay(circuit);

        return new AnalysisResult(circuit.id(), signals, dependencies, loops, totalDelay);
    }

    private List<String> traceSignals(CircuitManager.Circuit circuit) {
        return circuit.components().stream()
                .map(c -> "signal:" + c)
                .toList();
    }

    private List<String> buildDependencyGraph(CircuitManager.Circuit circuit) {
        List<String> deps = new ArrayList<>();
        // Each earlier component points to every later one, so n components give n(n-1)/2 edges
        // and [a, b, c] gives a->b, a->c, b->c.
        for (int i = 0; i < circuit.components().size(); i++) {
            for (int j = i + 1; j < circuit.components().size(); j++) {
                deps.add(circuit.components().get(i) + " -> " + circuit.components().get(j));
            }
        }
        return deps;
    }

    private List<String> detectLoops(List<String> dependencies) {
        List<String> loops = new ArrayList<>();
        for (String dep : dependencies) {
            // Splitting the string back apart means a component name containing " -> " yields more
            // than two parts and is skipped.
            String[] parts = dep.split(" -> ");
            // Only a pair whose two ends are the same id counts, which happens when an id appears
            // twice: [a, b, a] gives "a -> a".
            if (parts.length == 2 && parts[0].equals(parts[1])) {
                loops.add(dep);
            }
        }
        return loops;
    }

    private int calculateTotalDelay(CircuitManager.Circuit circuit) {
        // Two ticks per component, so five components give 10.
        return circuit.components().size() * 2;
    }
}
